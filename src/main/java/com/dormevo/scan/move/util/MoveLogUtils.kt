/*
 * Logs any values at error level, joined by single spaces.
 */
package com.dormevo.scan.move.util

import android.util.Log

object MoveLogUtils {

    fun eTag(tag: String, vararg msg: Any?) {
        Log.e(tag, msg.joinToString(" "))
    }
}
