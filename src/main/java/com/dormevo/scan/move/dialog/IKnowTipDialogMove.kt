/*
 * Shows a one-button tip dialog with a width scale of 0.8 and null enter and exit animations;
 * tapping the confirm text notifies the registered OnClickListen, if any, and then dismisses.
 */
package com.dormevo.scan.move.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dormevo.scan.move.R

class IKnowTipDialogMove(context: Context) : MoveBaseDialog(context) {
    var onClickListen: OnClickListen? = null

    override fun getContentViewId(): Int {
        return R.layout.dd_dialog_i_know_tip
    }

    override fun init() {
        findViewById<TextView>(R.id.i_know_confirm).setOnClickListener {
            // With no listener set, the tap still closes the dialog.
            onClickListen?.onClickConfrim()
            dismiss()
        }
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    interface OnClickListen {
        fun onClickConfrim()
    }

    fun setConfirmListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }
}
