/*
 * Gets a Baidu OCR access token through the SDK's API-key and secret-key flow and reports the
 * outcome to two optional callbacks. On success it sets the MoveAppConfig token flag to true,
 * passes true to the init listener and passes the token string to the token listener. On failure
 * it may show a toast, sets the flag to false and passes false and an empty string instead.
 */
package com.dormevo.scan.move.ui.zsscan

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.dormevo.scan.move.config.MoveAppConfig

object OcrUtilSup {
    fun initOcr(
        context: Context,
        listener: InitListener? = null,
        tokenListener: TokenListener? = null,
    ) {

        OCR.getInstance(context).initAccessTokenWithAkSk(object : OnResultListener<AccessToken> {
            override fun onResult(result: AccessToken) {
                Log.e("AK，SK方式获取token成功", "信息${result.accessToken}")
                MoveAppConfig.setGotToken(true)
                listener?.onResult(true)
                tokenListener?.onResult(result.accessToken)
            }

            override fun onError(error: OCRError) {
                error.printStackTrace()
                Log.e("AK，SK方式获取token失败", "${error.message}")
                // Only the two listed codes show a toast to the user; every other error is only
                // logged.
                when (error.errorCode) {
                    283504 ->toToast(context,"请检查网络是否连接!")
                    283602 -> toToast(context,"请确保不要改变设备的本地时间!")
                    else -> {}
                }
                MoveAppConfig.setGotToken(false)
                // Both listeners fire on failure as well, so a token listener has to treat an
                // empty string as failure.
                listener?.onResult(false)
                tokenListener?.onResult("")
            }
        }, context, "YOUR_API_KEY", "YOUR_SECRET_KEY")

    }

    interface TokenListener {
        fun onResult(token: String?)
    }

    interface InitListener {
        fun onResult(success: Boolean?)
    }

    private fun toToast(context: Context, str: String) {
        // The SDK calls back on its own thread, so the toast is shown from the main thread.
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, str, Toast.LENGTH_SHORT).show() }
    }
}
