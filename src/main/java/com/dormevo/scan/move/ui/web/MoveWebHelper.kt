/*
 * Starts the two web pages with their extras and defines a page load callback type. The ARG_
 * constants are the keys MoveWebActivity reads back in getBundleExtras.
 */
package com.dormevo.scan.move.ui.web

import android.content.Context
import android.content.Intent

object MoveWebHelper {
    const val ARG_URL = "url"
    const val ARG_TITLE = "title"
    const val ARG_TYPE = "type"

    /**
     * The default type of 0 makes MoveWebActivity fetch the agreement configuration before it
     * loads the page.
     */
    fun showWeb(context: Context, url: String?, title: String?, type: Int = 0) {
        val intent = Intent(context, MoveWebActivity::class.java)
        intent.putExtra(ARG_URL, url)
        intent.putExtra(ARG_TITLE, title)
        intent.putExtra(ARG_TYPE, type)
        context.startActivity(intent)
    }

    fun showOtherH5(context: Context?, url: String?, title: String?) {
        val intent = Intent()
        intent.putExtra(ARG_URL, url)
        intent.putExtra(ARG_TITLE, title)
        // context must not be null; a null context throws here, before any start.
        intent.setClass(context!!, MoveOtherH5Activity::class.java)
        context.startActivity(intent)
    }

    interface WebLoadCallBack {
        fun loadBefore(url: String?)
        fun loadComplete(url: String?)
        fun loadError(url: String?)
    }

    /**
     * Implements all three callbacks as empty methods.
     */
    class SimpleWebLoadCallBack : WebLoadCallBack {
        override fun loadBefore(url: String?) {}
        override fun loadComplete(url: String?) {}
        override fun loadError(url: String?) {}
    }
}
