package com.dormevo.scan.move.bean

/**
 * One zodiac sign: icon, name, date range (as text and as numerals), ratings and the day's text.
 */
data class MoveStarBean(
    val imgRes: Int,
    val title: String,
    val times: String,
    val numericTimes: String,
    val healthStar: Float,
    val moneyStar: Float,
    val loveStar: Float,
    val workStar: Float,
    val content: String
)
