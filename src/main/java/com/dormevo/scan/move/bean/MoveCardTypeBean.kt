/*
 * Card type name plus a mutable isChoose flag marking the picked entry.
 */
package com.dormevo.scan.move.bean

data class MoveCardTypeBean(val type: String, var isChoose: Boolean)
