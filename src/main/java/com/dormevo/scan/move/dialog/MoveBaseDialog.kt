package com.dormevo.scan.move.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.dormevo.scan.move.R

/**
 * Base for the app's plain dialogs: the layout, width scale and enter/exit animations come from
 * subclasses. The views exist once show() has run, since show() runs onCreate.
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
        window?.setLayout((context.resources.displayMetrics.widthPixels * setWidthScale()).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT)
        init()
    }

    override fun onStart() {
        super.onStart()
        setEnterAnim()?.start()
    }

    /** Plays the exit animation, if any, and closes the dialog when it ends. */
    override fun dismiss() {
        val exit = setExitAnim() ?: return super.dismiss()
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = super@MoveBaseDialog.dismiss()
        })
        exit.start()
    }

    fun click(view: View, block: () -> Unit) = view.setOnClickListener { block() }
}
