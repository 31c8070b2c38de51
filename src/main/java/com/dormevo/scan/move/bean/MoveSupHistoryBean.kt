package com.dormevo.scan.move.bean

/**
 * One scan-history record, kept as JSON in MMKV.
 */
data class MoveSupHistoryBean(var id: Long = 0, var result: String? = null)
