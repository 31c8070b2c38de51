/*
 * Inflates a layout resource for this ViewGroup without attaching it, so the caller adds it later.
 */
@file:JvmName("AdapterUtils")

package com.chad.library.adapter.base.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

 fun ViewGroup.getItemView(@LayoutRes layoutResId: Int): View =
    LayoutInflater.from(context).inflate(layoutResId, this, false)
