package com.dormevo.scan.move.util

import android.content.Context
import android.content.pm.PackageManager

object MoveChannelUtilSup {

    /**
     * The channel from the manifest's meta-data "CHANNEL", or "official".
     */
    fun getChannel(context: Context): String {
        // Without GET_META_DATA, metaData stays null and "official" is always returned.
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("CHANNEL") ?: "official"
    }
}
