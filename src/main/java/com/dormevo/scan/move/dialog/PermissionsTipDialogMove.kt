/*
 * Permission tip laid out from dd_dialog_permission_tip_zm with two buttons. The settings button
 * calls listener.sure(), when a listener is set, and then dismisses. The cancel button only
 * dismisses.
 */
package com.dormevo.scan.move.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dormevo.scan.move.R

class PermissionsTipDialogMove : MoveBaseDialog {
    var tcontext: Context? = null
    var listener: OnSelectQuitListener? = null
    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }


    constructor(context: Context) : super(context) {
        tcontext = context
    }

    public override fun getContentViewId(): Int {
        return R.layout.dd_dialog_permission_tip_zm
    }

    /**
     * Both handlers close the dialog after any callback, so sure() runs while the dialog is still
     * showing.
     */
    override fun init() {
        findViewById<TextView>(R.id.bt_setting).setOnClickListener(View.OnClickListener {
            if (listener!=null){
                listener?.sure()
            }
            dismiss()
        })
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener(View.OnClickListener {
            dismiss()
        })
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    interface  OnSelectQuitListener {
        fun sure()
    }
}
