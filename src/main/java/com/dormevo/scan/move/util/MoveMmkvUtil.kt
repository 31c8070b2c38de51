/*
 * Writes pick the MMKV encoder by runtime type; reads return typed values.
 */
package com.dormevo.scan.move.util

import com.tencent.mmkv.MMKV

/**
 * The app's key-value store (MMKV's default instance).
 */
object MoveMmkvUtil {

    fun set(key: String, value: Any?) {
        val mmkv = MMKV.defaultMMKV()
        // Any other type, e.g. Float 1.5f, is stored as the text "1.5" and can be read back only
        // through getString.
        when (value) {
            is Boolean -> mmkv.encode(key, value)
            is Int -> mmkv.encode(key, value)
            is Long -> mmkv.encode(key, value)
            else -> mmkv.encode(key, value?.toString())
        }
    }

    fun getString(key: String): String? = MMKV.defaultMMKV().decodeString(key)

    fun getInt(key: String): Int = MMKV.defaultMMKV().decodeInt(key)

    fun getLong(key: String): Long = MMKV.defaultMMKV().decodeLong(key)
}
