// Stand-in for the Baidu OCR SDK's error (com.baidu.ocr.sdk, not served): a code and a message.
package com.baidu.ocr.sdk.exception

class OCRError(val errorCode: Int, message: String) : Exception(message)
