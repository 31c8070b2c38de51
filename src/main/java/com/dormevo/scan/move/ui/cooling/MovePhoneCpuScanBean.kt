/*
 * Holds one scan step's text and whether it shows done.
 */
package com.dormevo.scan.move.ui.cooling

data class MovePhoneCpuScanBean(

    var content: String,
    var isComplate: Boolean,

)
