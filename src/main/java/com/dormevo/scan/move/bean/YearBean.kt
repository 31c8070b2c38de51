/*
 * Holds one year's text entries: a date, a summary, and text for job, love, money, career and
 * health.
 */
package com.dormevo.scan.move.bean

data class YearBean(
    val date: String,
    val summary: String,
    val job: String,
    val love: String,
    val money: String,
    val career: String,
    val health: String
)
