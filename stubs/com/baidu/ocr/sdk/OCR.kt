// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk, not served): the members this app calls.
// The access token is asked of the service's oauth/2.0/token with the keys, as the SDK does, at the
// host the system property move.host names (the stand-in server), else https://aip.baidubce.com/;
// recognition is handed to Tesseract (the `tesseract` command, chi_sim+eng) and answered in the
// service's JSON shapes: words_result[].words for general text, results[].words.word for document analysis.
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
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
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

    fun initAccessTokenWithAkSk(listener: OnResultListener<AccessToken>, context: Context, ak: String, sk: String) = worker.execute {
        val answer = try {
            val keys = "grant_type=client_credentials&client_id=${URLEncoder.encode(ak, "UTF-8")}&client_secret=${URLEncoder.encode(sk, "UTF-8")}"
            val connection = URL((System.getProperty("move.host") ?: "https://aip.baidubce.com/") + "oauth/2.0/token?" + keys)
                .openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            val body = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            JSONObject(body.bufferedReader(Charsets.UTF_8).use { it.readText() })
        } catch (e: Exception) {
            return@execute listener.onError(OCRError(283504, "Network error: ${e.message}"))
        }
        if (!answer.has("access_token")) return@execute listener.onError(OCRError(283505, answer.optString("error_description", answer.toString())))
        listener.onResult(AccessToken(answer.getString("access_token")).also { token = it })
    }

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
