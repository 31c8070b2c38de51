package com.dormevo.scan.move.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.ImageView
import com.dormevo.scan.move.R

/**
 * Shows a tip dialog with a close icon. dismiss is overridden so that the DismissListener
 * registered by setDismissListener is told before the dialog closes. The dialog is 80% wide and
 * has no animations.
 */
class FirstTipDialogMove(mcontext: Context): MoveBaseDialog(mcontext) {
    override fun getContentViewId(): Int {
        return R.layout.dialog_first_tip
    }
    private var mListener: DismissListener? = null
    /**
     * Every call to dismiss, including the one from the close icon, notifies the listener first.
     * Repeated calls notify it each time.
     */
    override fun dismiss() {
        mListener?.onDismiss()
        super.dismiss()
    }
    override fun init() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }
    fun setDismissListener(listener: DismissListener) {
        mListener = listener
    }
    interface DismissListener {
        fun onDismiss()
    }
    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    /**
     * 出场动画
     * @return AnimatorSet?
     */
    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8F
    }
}
