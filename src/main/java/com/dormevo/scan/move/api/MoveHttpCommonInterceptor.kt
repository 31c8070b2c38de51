package com.dormevo.scan.move.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the common header parameters (brand, reqtime, app source, version, imei, channel) to every
 * request, and points it at the host setting's server where one is set.
 */
class MoveHttpCommonInterceptor(private val params: Map<String, Any>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // header() replaces any value of the same name, so these params win over what the request
        // already set.
        params.forEach { (key, value) -> builder.header(key, value.toString()) }
        builder.url(pointedAtHost(chain.request().url))
        return chain.proceed(builder.build())
    }
}
