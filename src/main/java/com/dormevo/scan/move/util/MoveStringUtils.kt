/*
 * True for null or zero-length text; whitespace-only text counts as non-empty.
 */
package com.dormevo.scan.move.util

object MoveStringUtils {

    fun isEmpty(s: CharSequence?): Boolean = s.isNullOrEmpty()
}
