/*
 * Puts a global-layout listener on the activity's first content child. Each time the visible
 * window height changes, it compares that height with the root view height, decides whether the
 * keyboard is up, optionally resizes the child and notifies the listener. assistActivity must run
 * after setContentView, because the child is looked up at construction and cannot be null.
 */
package com.dormevo.scan.move.ui.account

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * 软键盘弹出时输入框被遮挡的处理：监听页面可见区域的变化，软键盘显示或隐藏时通知 listener；
 * resize 为 true 时把页面高度改成可见区域的高度，让输入框留在软键盘上方。
 */
class AndroidBugInputBoxAndSoftKeyboard private constructor(
    activity: Activity,
    private val resize: Boolean,
    private val listener: OnChangeListener
) {
    private val content: View = activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0)
    private var usableHeightPrevious = 0

    init {
        content.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
    }

    private fun possiblyResizeChildOfContent() {
        val r = Rect()
        content.getWindowVisibleDisplayFrame(r)
        val usableHeightNow = r.bottom - r.top
        // Layout passes that leave the visible height unchanged return early, so the listener
        // hears only real changes.
        if (usableHeightNow == usableHeightPrevious) return
        usableHeightPrevious = usableHeightNow
        val usableHeightSansKeyboard = content.rootView.height
        // More than a quarter of the screen hidden means the soft keyboard is showing.
        val isShowSoftKeyboard = usableHeightSansKeyboard - usableHeightNow > usableHeightSansKeyboard / 4
        if (resize) {
            // When the keyboard hides, the child goes back to the full root height.
            content.layoutParams.height = if (isShowSoftKeyboard) usableHeightNow else usableHeightSansKeyboard
            content.requestLayout()
        }
        listener.showChange(isShowSoftKeyboard)
    }

    interface OnChangeListener {
        fun showChange(isShowSoftKeyboard: Boolean)
    }

    companion object {
        @JvmStatic
        fun assistActivity(activity: Activity, resize: Boolean, listener: OnChangeListener) {
            AndroidBugInputBoxAndSoftKeyboard(activity, resize, listener)
        }
    }
}
