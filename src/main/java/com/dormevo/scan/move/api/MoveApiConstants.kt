package com.dormevo.scan.move.api

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** 根据类型获取Host值 */
fun getHost(hostType: Int): String {
    // Both TODAY_HISTORY_URL and ASTRO_FORTUNE_URL use the same host. Any type not listed gives
    // null, so the call throws.
    return when (hostType) {
        NEW_URL -> newUrl // 使用新地址
        TODAY_HISTORY_URL -> BaseJiSuUrl // 使用极速数据地址
        BD_URL -> BdUrl // 使用百度 OCR 地址
        VIDEO_URL -> BaseVideoUrl // 使用视频地址
        ASTRO_FORTUNE_URL -> BaseJiSuUrl // 使用极速数据地址
        else -> null
    } ?: throw UninitializedPropertyAccessException("lateinit property host has not been initialized")
}

/**
 * The host setting: the system property move.host, a base URL, points every host the app calls at
 * one server. Unset, the hosts the code names stand.
 */
fun pointedAtHost(url: HttpUrl): HttpUrl {
    // If move.host is unset or cannot be parsed, url comes back unchanged. Only the scheme, host
    // and port are replaced; the path and query stay.
    val host = System.getProperty("move.host")?.toHttpUrlOrNull() ?: return url
    return url.newBuilder().scheme(host.scheme).host(host.host).port(host.port).build()
}

/**
 * toHttpUrl throws IllegalArgumentException when the string is not an http or https URL.
 */
fun pointedAtHost(url: String): String = pointedAtHost(url.toHttpUrl()).toString()

const val debugUrl = "http://t-app-api.moveapp.example/"

const val newUrl = "http://app-api.moveapp.example/" // appserver

const val BaseJiSuUrl = "https://api.jisuapi.com/" // 生产上的Host

const val IS_DEBUG = false // 判断调试阶段

const val BdUrl = "https://aip.baidubce.com/" // 生产上的Host

const val BaseVideoUrl = "https://api.kuyinyun.com/" // 生产上的Host

const val NEW_URL = 1 // 根据类型获取Host值之新地址

const val TODAY_HISTORY_URL = 2

const val BD_URL = 3 // 根据类型获取Host值之百度 OCR

const val VIDEO_URL = 4

const val ASTRO_FORTUNE_URL = 5
