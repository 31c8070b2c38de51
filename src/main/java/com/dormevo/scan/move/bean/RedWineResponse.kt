package com.dormevo.scan.move.bean

/**
 * The red-wine recognition answer.
 */
data class RedWineResponse(var log_id: Long = 0, var result: ResultResponse? = null)
