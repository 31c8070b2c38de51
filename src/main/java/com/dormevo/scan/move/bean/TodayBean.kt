/*
 * Immutable daily record of a date, summary text, star, color and six integer scores.
 */
package com.dormevo.scan.move.bean

data class TodayBean(
    val date: String,
    val presummary: String,
    val star: String,
    val color: String,
    val number: Int,
    val summary: Int,
    val money: Int,
    val career: Int,
    val love: Int,
    val health: Int
)
