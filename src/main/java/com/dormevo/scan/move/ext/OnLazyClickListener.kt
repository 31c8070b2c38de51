/*
 * Click listener that calls onLazyClick for a non-null view only when clickEnable's shared
 * throttle allows it.
 */
package com.dormevo.scan.move.ext

import android.view.View

interface OnLazyClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
        view?.let { if (it.clickEnable()) onLazyClick(view) }
    }

    fun onLazyClick(view: View?)
}
