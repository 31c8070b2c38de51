/*
 * Immutable entry with a title, content, and a date split into three strings.
 */
package com.dormevo.scan.move.bean

data class TodayHistory(
    val title: String,
    val year: String,
    val month: String,
    val day: String,
    val content: String
)
