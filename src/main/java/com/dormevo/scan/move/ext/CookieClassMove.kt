/*
 * Holds cookies only in memory, in one map keyed by domain plus name, so it empties when the
 * process ends. OkHttp saves into it and loads from it through the jar. Every access locks the
 * object.
 */
package com.dormevo.scan.move.ext

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Keeps the cookies the app's servers set, for the requests that follow.
 */
object CookieClassMove {
    private val cookies = mutableMapOf<String, Cookie>()

    private val cookieJar = object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            // A new cookie with the same domain and name replaces the stored one.
            synchronized(this@CookieClassMove) { cookies.forEach { this@CookieClassMove.cookies[it.domain + it.name] = it } }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> = synchronized(this@CookieClassMove) {
            // Expired cookies are purged on each load before matching.
            cookies.values.removeAll { it.expiresAt < System.currentTimeMillis() }
            cookies.values.filter { it.matches(url) }
        }
    }

    fun getCookieJar(): CookieJar = cookieJar

    fun hasCookie(): Boolean = synchronized(this) { cookies.isNotEmpty() }
}
