/*
 * Network helpers that read the application context. One reports whether the active network uses a
 * Wi-Fi, cellular or Ethernet transport, checking only the transport and not whether the internet
 * is actually reachable. The other wraps a suspending request so a thrown exception becomes
 * MoveResultDataSup.Error.
 */
package com.dormevo.scan.move.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.dormevo.scan.move.app.MoveMyApplication
import com.dormevo.scan.move.bean.base.MoveResultDataSup

/**
 * 判断是否有网络
 */
fun isInternetAvailable(): Boolean {
    val connectivityManager =
        MoveMyApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    // 兼容 API Level 23 及以上版本的判断网络是否可用的方法
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // A null manager, no active network or missing capabilities each return false.
        val activeNetwork = connectivityManager?.activeNetwork ?: return false
        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false

        // A network whose capabilities list none of these three transports returns false.
        return when {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }
    } else {
        // 对于较低版本的方案，这种方法已被弃用
        val activeNetworkInfo = connectivityManager?.activeNetworkInfo ?: return false
        // On these older releases only the type decides, and types other than Wi-Fi and mobile
        // return false.
        return when (activeNetworkInfo.type) {
            ConnectivityManager.TYPE_WIFI -> true
            ConnectivityManager.TYPE_MOBILE -> true
            else -> false
        }
    }
}
/**
 * 执行请求，异常时返回 Error 结果
 */
suspend fun <T : Any> safeApiCall(call: suspend () -> MoveResultDataSup<T>): MoveResultDataSup<T> {
    // Only Exception subclasses are caught; an Error such as OutOfMemoryError still propagates.
    return try {
        call()
    } catch (e: Exception) {
        MoveResultDataSup.Error(e)
    }
}
