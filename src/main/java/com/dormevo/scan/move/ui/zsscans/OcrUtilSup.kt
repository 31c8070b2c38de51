/*
 * Requests an access token by posting client-credentials fields through MoveSupRetrofitClient to
 * BD_URL, inside a coroutine on the main dispatcher. The response is turned into JSON with Gson
 * and read back as a JSONObject to get access_token. A non-empty token sets MoveAppConfig.gotTOKEN
 * and goes to onResult, while an empty one sends the raw JSON to onError. Any exception reaches
 * onError as its string, and nothing here sets gotTOKEN back to false.
 */
package com.dormevo.scan.move.ui.zsscans

import android.content.Context
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.dormevo.scan.move.api.BD_URL
import com.dormevo.scan.move.api.MoveSupRetrofitClient
import com.dormevo.scan.move.config.MoveAppConfig
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

object OcrUtilSup {
    fun initOcr(
        context: Context,
        listener: TokenListener? = null,
    ) {

        // A new scope is created on each call and not kept, so this code cannot cancel the
        // request; the listeners run on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val postValue = HashMap<String, Any>()
                postValue["grant_type"] = "client_credentials"
                postValue["client_id"] = "YOUR_CLIENT_ID"
                postValue["client_secret"] = "YOUR_CLIENT_SECRET"
                val response = MoveSupRetrofitClient(BD_URL).service.getAcessToken(postValue)
                // Serialising to JSON lets the token be read by key whatever type getAcessToken
                // returns. If the key is absent, getString throws JSONException, which the catch
                // sends to onError.
                val toJson = Gson().toJson(response)
                val token = JSONObject(toJson).getString("access_token")
                if (token.isNotEmpty()) {
                    Log.e("AK，SK方式获取token成功", "信息$token")
                    MoveAppConfig.gotTOKEN = true
                    listener?.onResult(token)
                } else {
                    listener?.onError(toJson)
                }
            }catch (e:Exception){
                listener?.onError(e.toString())
            }

        }

    }

    interface TokenListener {
        fun onResult(token: String?)
        fun onError(message: String?)
    }

    interface InitListener {
        fun onResult(success: Boolean?)
    }

    private fun toToast(context: Context, str: String) {
        Looper.prepare()
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show()
        Looper.loop()
    }
}
