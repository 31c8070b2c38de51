/*
 * Reads the installed package's version name through the application context; a missing one gives
 * empty text.
 */
package com.dormevo.scan.move.util

import com.dormevo.scan.move.app.MoveMyApplication

object MoveAppUtils {

    fun getAppVersionName(): String {
        val context = MoveMyApplication.CONTEXT
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
