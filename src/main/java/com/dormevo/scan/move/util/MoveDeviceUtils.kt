package com.dormevo.scan.move.util

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.dormevo.scan.move.app.MoveMyApplication
import java.util.UUID

object MoveDeviceUtils {

    fun getManufacturer(): String = Build.MANUFACTURER

    /**
     * The Android id, or a random id kept in MMKV where the device has none.
     */
    @SuppressLint("HardwareIds")
    fun getUniqueDeviceId(): String {
        val androidId = Settings.Secure.getString(MoveMyApplication.CONTEXT.contentResolver, Settings.Secure.ANDROID_ID)
        // An empty id is treated the same as a missing one.
        if (!androidId.isNullOrEmpty()) return androidId
        // The generated id is stored on first use, so later calls return the same value while MMKV
        // keeps it.
        return MoveMmkvUtil.getString("device_id") ?: UUID.randomUUID().toString().also { MoveMmkvUtil.set("device_id", it) }
    }
}
