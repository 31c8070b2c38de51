package com.dormevo.scan.move.bean

/**
 * 百度图片翻译（mt/pictrans/v1）返回的 data；pasteImg 为译文贴合后的整图（Base64）。
 */
data class TranslationResponse(val pasteImg: String?)
