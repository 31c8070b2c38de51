package com.dormevo.scan.move.bean

import java.io.Serializable

/**
 * One recognised field: its text.
 */
data class WordsResponse(var words: String? = null) : Serializable
