/*
 * Sets Glide's default request options for the whole app. Low-RAM devices decode to RGB_565 at 2
 * bytes per pixel and others to ARGB_8888 at 4, hardware bitmaps are never used, and manifest
 * module parsing is turned off.
 */
package com.dormevo.scan.move.app

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class MoveMyGlideModule :AppGlideModule(){

    @SuppressLint("CheckResult")
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val requestOptions = RequestOptions()
        requestOptions.applyAsDefault(
            format = if ((context.getSystemService(Context.ACTIVITY_SERVICE)as ActivityManager).isLowRamDevice){
                DecodeFormat.PREFER_RGB_565
            }else{
                DecodeFormat.PREFER_ARGB_8888
            },
            builder = builder
        )
    }

    /**
     * Changes this RequestOptions in place and ignores the returned values, hence the CheckResult
     * suppression, then installs it as the builder's default.
     */
    @SuppressLint("CheckResult")
    fun RequestOptions.applyAsDefault(format: DecodeFormat,
                                      builder: GlideBuilder) {
        format(format)
        disallowHardwareConfig()
        builder.setDefaultRequestOptions(this)
    }

    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
