/*
 * Wraps a message, a status code and a list of TodayHistory entries, where the list may be null.
 */
package com.dormevo.scan.move.bean

data class TodayHistoryBean(
    val msg: String,

    var result: List<TodayHistory>? = null,
    val status: Int,
)
