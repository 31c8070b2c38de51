/*
 * Builds Retrofit services on OkHttp clients shared by all app calls. Every getService call makes
 * a fresh OkHttpClient and Retrofit, with the base URL chosen by getHost from the host type. Each
 * client sends the common header parameters through MoveHttpCommonInterceptor, logs at BASIC
 * level, buffers every response body, and uses a five-second connect and read timeout before the
 * subclass adjusts the builder in handleBuilder.
 */
package com.dormevo.scan.move.api

import android.annotation.SuppressLint
import com.dormevo.scan.move.util.MoveAppUtils
import com.dormevo.scan.move.util.MoveDeviceUtils
import com.dormevo.scan.move.util.MoveMmkvUtil
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class MoveBaseRetrofitClient {
    companion object {
        /**
         * Seconds, used for both connect and read timeouts.
         */
        const val TIME_OUT = 5
    }

    /**
     * 创建指定类型的Retrofit服务
     */
    fun <S> getService(serviceClass: Class<S>, type: Int): S {
        // An unknown host type makes getHost throw before any Retrofit object is built.
        return Retrofit.Builder()
            .client(getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(getHost(type))
            .build()
            .create(serviceClass)
    }

    /**
     * 获取OkhttpClient实例
     */
    private fun getClient(): OkHttpClient {
        val httpClientBuilder = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        // The getter runs once here, so reqtime holds the moment this client was built, not each
        // request's time.
        httpClientBuilder.addInterceptor(MoveHttpCommonInterceptor(commonHeadParams))
        httpClientBuilder.addInterceptor(loggingInterceptor)
        httpClientBuilder.addInterceptor(mLoggingInterceptor)
        httpClientBuilder.connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        httpClientBuilder.readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        // Called last so a subclass can replace the defaults set above.
        handleBuilder(httpClientBuilder)
        return httpClientBuilder.build()
    }


    /**
     * 日志拦截器
     */
    @SuppressLint("BinaryOperationInTimber")
    private val mLoggingInterceptor = Interceptor { chain ->
        val request = chain.request()
        // Application interceptors run in the order added, so this one sits closest to the
        // network.
        val response = chain.proceed(request)
        val body = response.body
        val mediaType = body?.contentType()
        //将ResponseBody转换成String返回
        val content = body?.string()
        response.newBuilder().body(content?.toResponseBody(mediaType)).build()
    }

    /**
     * 获取请求头参数
     * 如果子类需要添加其他参数，可以重写
     */
    open val commonHeadParams: Map<String, Any>
        get() {
            val brand = MoveDeviceUtils.getManufacturer().lowercase(Locale.getDefault())
            //当前时间戳
            val reqTime = System.currentTimeMillis()
            val appVersionName = MoveAppUtils.getAppVersionName()
            // Version "1.2.3" becomes 123; a name with non-digit parts throws
            // NumberFormatException.
            val appver = appVersionName.replace(".", "").toInt()
            val params: MutableMap<String, Any> = HashMap()
            params["brand"] = brand
            params["reqtime"] = reqTime
            params["reqAppSource"] = "ydsm"
            params["appver"] = appver
            params["reqimei"] = ""
            // An unset stored channel is sent as an empty string.
            params["channel"] = MoveMmkvUtil.getString("dst_chl") ?: ""
            return params
        }

    /**
     * 用于添加cookie等
     *
     * @param builder builder
     */
    abstract fun handleBuilder(builder: OkHttpClient.Builder)

}
