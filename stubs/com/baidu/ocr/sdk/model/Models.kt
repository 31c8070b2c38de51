// Stand-in for the Baidu OCR SDK's models (com.baidu.ocr.sdk, not served): the members this app calls.
package com.baidu.ocr.sdk.model

import java.io.File

class AccessToken(val accessToken: String)

open class OcrRequestParams {
    var imageFile: File? = null
}

class GeneralBasicParams : OcrRequestParams()

/** The service's answer as it came, in JSON. */
open class ResponseResult(val jsonRes: String)

class GeneralResult(jsonRes: String) : ResponseResult(jsonRes)

class OcrResponseResult(jsonRes: String) : ResponseResult(jsonRes)
