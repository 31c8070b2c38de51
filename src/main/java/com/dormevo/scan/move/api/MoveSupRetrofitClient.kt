/*
 * Concrete client that attaches CookieClassMove's cookie jar and lazily builds one MoveApiService
 * for the given host type.
 */
package com.dormevo.scan.move.api

import com.dormevo.scan.move.ext.CookieClassMove
import okhttp3.OkHttpClient

class MoveSupRetrofitClient(hostType: Int) : MoveBaseRetrofitClient() {

    val service: MoveApiService by lazy {
        getService(MoveApiService::class.java, hostType)
    }

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.cookieJar(CookieClassMove.getCookieJar())
    }
}
