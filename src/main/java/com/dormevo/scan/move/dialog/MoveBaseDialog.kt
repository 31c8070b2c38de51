package com.dormevo.scan.move.dialog

import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import com.dormevo.scan.move.R

/**
 * Base for the app's plain dialogs: the layout and width scale come from subclasses. The views exist once show() has run, since show() runs onCreate.
 */
abstract class MoveBaseDialog(context: Context) : Dialog(context, R.style.UpdateDialog) {

    abstract fun getContentViewId(): Int

    abstract fun init()

    abstract fun setEnterAnim(): AnimatorSet?

    abstract fun setExitAnim(): AnimatorSet?

    abstract fun setWidthScale(): Float

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())
        // Width is a share of the screen: a scale of 0.8 on a 1080 px screen gives 864 px. Height
        // wraps the content.
        window?.setLayout((context.resources.displayMetrics.widthPixels * setWidthScale()).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT)
        // init runs after setContentView, so subclasses can find their views there.
        init()
    }
}
