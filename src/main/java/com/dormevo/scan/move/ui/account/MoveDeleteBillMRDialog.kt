/*
 * A confirmation dialog for deleting a bill. Cancel only closes it, while the delete button calls
 * the registered OnDeleteClickListence, if one is set, and then closes it. The listener must be
 * registered before the user taps delete, or tapping delete only dismisses.
 */
package com.dormevo.scan.move.ui.account

import android.app.Activity
import android.widget.TextView

import com.dormevo.scan.move.R
import com.dormevo.scan.move.dialog.MoveBaseDialog

/**
 * Describe: 删除账单弹框
 */
class MoveDeleteBillMRDialog(val activity: Activity): MoveBaseDialog(activity) {

    var lisenter: OnDeleteClickListence? = null

    override fun init() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            if(lisenter != null){
                lisenter!!.delete()
            }
            dismiss()
        }

    }


    fun setOnDeleteClickListence(onDeleteClickListence: OnDeleteClickListence){
        this.lisenter = onDeleteClickListence
    }
    interface OnDeleteClickListence{
        fun delete()
    }

    override fun getContentViewId() = R.layout.dialog_delete_bill

    override fun setEnterAnim() = null
    override fun setExitAnim() = null
    /**
     * The dialog uses the layout dialog_delete_bill, with no enter or exit animation.
     */
    override fun setWidthScale() = 0.8f
}
