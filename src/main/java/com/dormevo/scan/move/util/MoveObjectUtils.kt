/*
 * Null-or-empty check for text, collections, maps and object arrays; any other value, even an
 * IntArray, counts as non-empty.
 */
package com.dormevo.scan.move.util

object MoveObjectUtils {

    fun isEmpty(obj: Any?): Boolean = when (obj) {
        null -> true
        is CharSequence -> obj.isEmpty()
        is Collection<*> -> obj.isEmpty()
        is Map<*, *> -> obj.isEmpty()
        is Array<*> -> obj.isEmpty()
        else -> false
    }

    fun isNotEmpty(obj: Any?): Boolean = !isEmpty(obj)
}
