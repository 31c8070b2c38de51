/*
 * Holds scan data that can be placed in an Intent or Bundle: paths, labels, creation time,
 * MoveBigBinder images and optional QR text.
 */
package com.dormevo.scan.move.dao

import android.annotation.SuppressLint
import android.os.Parcelable
import com.dormevo.scan.move.bean.MoveBigBinder
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the CREATOR, so this suppresses the lint check that asks for one.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Photo(var paths: MutableList<String>? = null,
                 var type: String = "",
                 var title: String = "",
                 var cardType: String = "",
                 var level: Int = 0,
                 var creatTime: Long = 0,
                 var images: List<MoveBigBinder>? = null,
                 var qrtext: String? = null
) :Parcelable
