package com.dormevo.scan.move.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Keeps a screen's title bar below the status bar, which the app's screens draw under.
 */
object MoveStatusBarUtil {

    private fun statusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Returns 0 when the system dimen is absent, which leaves the view unchanged.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** Adds the status bar's height to the view's top padding (and to its height, if fixed). */
    fun setPaddingSmart(context: Context, view: View) {
        val height = statusBarHeight(context)
        val lp = view.layoutParams
        // A fixed height grows by the padding so the content keeps its space. Wrap and match
        // heights are negative and left alone.
        if (lp != null && lp.height > 0) lp.height += height
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /** Adds the status bar's height to the view's top margin. */
    fun setMargin(context: Context, view: View) {
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        lp.topMargin += statusBarHeight(context)
        // Reassigning the params makes the view lay out again with the new margin.
        view.layoutParams = lp
    }

    /** Dark status-bar icons on a light screen, or light ones. */
    fun darkMode(activity: Activity, dark: Boolean) {
        val decor = activity.window.decorView
        // Sets or clears only the light-status-bar flag and keeps the other flags.
        decor.systemUiVisibility = if (dark) decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
