package com.dormevo.scan.move.bean

/**
 * The stretch-restore answer: the restored image, base64.
 */
data class MoveStretchRestoreResponse(var log_id: Long = 0, var image: String? = null)
