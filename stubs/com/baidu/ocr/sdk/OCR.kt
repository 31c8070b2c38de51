// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk, not served): the members this app calls.
// The access token is issued here (no local stand-in server yet); recognition is handed to
// Tesseract (the `tesseract` command, chi_sim+eng) and answered in the service's JSON shapes:
// words_result[].words for general text, results[].words.word for document analysis.
package com.baidu.ocr.sdk

import android.content.Context
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.GeneralBasicParams
import com.baidu.ocr.sdk.model.GeneralResult
import com.baidu.ocr.sdk.model.OcrRequestParams
import com.baidu.ocr.sdk.model.OcrResponseResult
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors

interface OnResultListener<T> {
    fun onResult(result: T)
    fun onError(error: OCRError)
}

class OCR private constructor() {
    private val worker = Executors.newSingleThreadExecutor { r -> Thread(r, "ocr").apply { isDaemon = true } }
    @Volatile private var token: AccessToken? = null

    companion object {
        private val instance by lazy { OCR() }
        @JvmStatic fun getInstance(context: Context): OCR = instance
    }

    fun initAccessTokenWithAkSk(listener: OnResultListener<AccessToken>, context: Context, ak: String, sk: String) =
        worker.execute { listener.onResult(AccessToken("24." + UUID.randomUUID().toString().replace("-", "")).also { token = it }) }

    fun recognizeGeneralBasic(params: GeneralBasicParams, listener: OnResultListener<GeneralResult>) =
        recognize(params.imageFile, listener) { lines ->
            JSONObject().put("words_result_num", lines.size)
                .put("words_result", JSONArray(lines.map { JSONObject().put("words", it) }))
                .let { GeneralResult(it.put("log_id", System.currentTimeMillis()).toString()) }
        }

    fun recognizeDocAnalysis(params: OcrRequestParams, listener: OnResultListener<OcrResponseResult>) =
        recognize(params.imageFile, listener) { lines ->
            JSONObject().put("results_num", lines.size)
                .put("results", JSONArray(lines.map { JSONObject().put("words_type", "print").put("words", JSONObject().put("word", it)) }))
                .let { OcrResponseResult(it.put("log_id", System.currentTimeMillis()).toString()) }
        }

    /** Runs Tesseract on the image and hands its non-empty lines to [answer]. */
    private fun <T> recognize(image: File?, listener: OnResultListener<T>, answer: (List<String>) -> T) = worker.execute {
        if (token == null) return@execute listener.onError(OCRError(110, "Access token invalid or no longer valid"))
        if (image == null || !image.isFile) return@execute listener.onError(OCRError(216200, "empty image"))
        try {
            val process = ProcessBuilder("tesseract", image.absolutePath, "stdout", "-l", "chi_sim+eng")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val text = process.inputStream.bufferedReader(Charsets.UTF_8).readText()
            if (process.waitFor() != 0) return@execute listener.onError(OCRError(282000, "internal error"))
            // Tesseract spaces Chinese characters apart; the service does not.
            listener.onResult(answer(text.lines().map { it.trim().replace(Regex("(?<=[\\u4e00-\\u9fff]) (?=[\\u4e00-\\u9fff])"), "") }
                .filter { it.isNotEmpty() }))
        } catch (e: Exception) {
            listener.onError(OCRError(282000, e.message ?: "internal error"))
        }
    }
}
