/*
 * Shows a fragment dialog that asks whether to clear all recent records. It extends
 * CommonDialogMove, so an instance restored from saved state closes itself. viewCreated calls
 * initView, which wires the two buttons. onCreate applies the popwindowDialog style without a
 * title.
 */
package com.dormevo.scan.move.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.app.MoveMyApplication

class HomeCleanDialogMove(val mContext: Context = MoveMyApplication.CONTEXT) : CommonDialogMove() {


    var listener: OnAllCleanListener? = null


    private fun initView() {
        // initView is called only from viewCreated, where the fragment view exists, so view!!
        // holds there.
        view!!.findViewById<TextView>(R.id.tv_home_clean).setOnClickListener {
            // Clean only notifies the listener and does not close the dialog; the listener has to
            // dismiss it if needed.
            listener?.cleanAllRecords()
        }
        view!!.findViewById<TextView>(R.id.tv_home_cancel).setOnClickListener {
            dismiss()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE,R.style.popwindowDialog)
    }

    fun setOnAllCleanListener(listener: OnAllCleanListener?){
        this.listener = listener
    }
    interface OnAllCleanListener{
        fun cleanAllRecords()
    }

    override  fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    override fun getLayoutId(): Int {
        return R.layout.dd_dialog_clear_recent_records
    }
}
