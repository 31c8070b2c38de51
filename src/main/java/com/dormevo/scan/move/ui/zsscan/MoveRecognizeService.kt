package com.dormevo.scan.move.ui.zsscan

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.GeneralBasicParams
import com.baidu.ocr.sdk.model.GeneralResult
import com.baidu.ocr.sdk.model.OcrRequestParams
import com.baidu.ocr.sdk.model.OcrResponseResult
import com.dormevo.scan.move.util.MoveToastUtils
import java.io.File

/**
 * Recognition through the Baidu OCR SDK (initialised first by OcrUtilSup.initOcr). The listener gets
 * the service's raw JSON, or the SDK's error when the call fails; it is called off the main thread.
 */
object MoveRecognizeService {

    interface ServiceListener {
        fun onResult(result: String?)

        /** The call failed: the user is told why, and the page counts as one without text. */
        fun onError(error: OCRError) {
            // Posted to the main looper because this callback arrives off the main thread and a
            // Toast needs a looper thread.
            Handler(Looper.getMainLooper()).post { MoveToastUtils.showShort(error.message) }
            // A failure also ends in onResult(null), so callers can finish their flow in onResult
            // alone.
            onResult(null)
        }
    }

    /** General text (words_result). */
    fun recGeneralBasic(context: Context, filePath: String, listener: ServiceListener) {
        val param = GeneralBasicParams()
        param.imageFile = File(filePath)
        OCR.getInstance(context).recognizeGeneralBasic(param, object : OnResultListener<GeneralResult> {
            // jsonRes is the raw service JSON, passed on unparsed.
            override fun onResult(result: GeneralResult) = listener.onResult(result.jsonRes)
            override fun onError(error: OCRError) = listener.onError(error)
        })
    }

    /** Document (exam paper) analysis (results[].words.word). */
    fun recExampleDoc(context: Context, filePath: String, listener: ServiceListener) {
        val param = OcrRequestParams()
        param.imageFile = File(filePath)
        OCR.getInstance(context).recognizeDocAnalysis(param, object : OnResultListener<OcrResponseResult> {
            override fun onResult(result: OcrResponseResult) = listener.onResult(result.jsonRes)
            override fun onError(error: OCRError) = listener.onError(error)
        })
    }
}
