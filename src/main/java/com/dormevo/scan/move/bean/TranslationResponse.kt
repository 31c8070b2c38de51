package com.dormevo.scan.move.bean

/**
 * The photo-translation answer: the picture with the translation pasted on, base64.
 */
data class TranslationResponse(var from: String? = null, var to: String? = null, var pasteImg: String? = null)
