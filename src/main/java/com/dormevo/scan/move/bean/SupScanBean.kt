/*
 * Mutable scan result: log id, word count, direction and the recognized entries.
 */
package com.dormevo.scan.move.bean

/**
 * Every field has a default, so words_result stays null until assigned.
 */
data class SupScanBean(
    var log_id: Long = 0,
    var words_result_num: Int = 0,
    var direction: Int = 0,
    var words_result: List<WordsResultBean>? = null


)
