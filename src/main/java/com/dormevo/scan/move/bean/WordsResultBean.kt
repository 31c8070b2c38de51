package com.dormevo.scan.move.bean

/**
 * One recognised line of text.
 */
data class WordsResultBean(var words: String)
