/*
 * Keeps one app-wide notification builder and manager, which showNotification fills in. It posts
 * nothing, so callers set content on builder and call notify themselves.
 */
package com.dormevo.scan.move.ext

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

import com.dormevo.scan.move.R

object MoveFrontNotify {

    @JvmField
    var builder: NotificationCompat.Builder? = null

    @JvmField
    var notificationManager: NotificationManager? = null

    @JvmStatic
    fun showNotification(application: Application) {
        notificationManager =
            application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android 8 on, a low-importance channel with id "zy" named after the app is created
        // first, and the builder is bound to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("zy", application.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            notificationManager!!.createNotificationChannel(channel)
            builder = NotificationCompat.Builder(application, "zy")
        } else builder = NotificationCompat.Builder(application)
    }

}
