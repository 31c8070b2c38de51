/*
 * Shows a centered dialog in the UpdateDialog style, laid out from dd__dialog_delete_history_sup,
 * which the back key or a touch outside can cancel. The cancel button only closes it. The settings
 * button calls listener.sure(), when a listener is set, and then closes it.
 */
package com.dormevo.scan.move.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.dormevo.scan.move.R

class MoveDeleteHistoryDialog : Dialog {
    private val activity: Activity

    var listener: OnSelectButtonListener? = null

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    constructor(activity: Activity) : super(activity, R.style.UpdateDialog) {
        this.activity = activity


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dd__dialog_delete_history_sup)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        window!!.attributes.gravity = Gravity.CENTER
        // Color 0 gives a fully transparent background, so only the layout's own drawing shows.
        window!!.setBackgroundDrawable(ColorDrawable(0))
        initView()
    }


    private fun initView() {
        findViewById<View>(R.id.tv_cancel).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.tv_to_settings).setOnClickListener(ButtonClickListener())
    }


    /**
     * Each button gets its own instance, and onClick tells them apart by view id; clicks from any
     * other id do nothing.
     */
    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.tv_cancel -> dismiss()
                R.id.tv_to_settings -> {
                    if (listener != null) {
                        listener!!.sure()
                    }
                    dismiss()
                }
            }
        }

    }

    interface OnSelectButtonListener {
        fun sure()
    }

}
