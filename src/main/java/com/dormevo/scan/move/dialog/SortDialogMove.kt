/*
 * Shows a titleless sort-order dialog with six radio buttons and a cancel label. Tapping a sort
 * button sends that button's view id to the registered OnSelectSaveListener and closes the dialog.
 * The layout id comes from getLayoutId. initView and setDefalut both read view, so they work only
 * after viewCreated. A listener must be set before the user taps, because sort taps with no
 * listener neither report nor dismiss.
 */
package com.dormevo.scan.move.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import com.dormevo.scan.move.R
import com.dormevo.scan.move.app.MoveMyApplication

/**
 * mContext defaults to the application-wide context, so callers can build the dialog with no
 * arguments.
 */
class SortDialogMove(val mContext: Context = MoveMyApplication.CONTEXT) : CommonDialogMove() {
    /**
     * Receives the R.id value of the chosen sort button. While this is null, sort taps do nothing
     * and the dialog stays open.
     */
    var listener: OnSelectSaveListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dd_dialog_sort
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.popwindowDialog)
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    /**
     * Wires each control once. The order of the six sort blocks does not matter, since each one
     * only reports its own id.
     */
    private fun initView() {
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        // The listener gets a view id such as R.id.rv_sort_creat, not a position or index, so the
        // receiver must compare against these R.id constants.
        view.findViewById<RadioButton>(R.id.rv_sort_creat).setOnClickListener {
            if (listener != null) {
                // The lookup returns the same button that was clicked, so the value sent is always
                // R.id.rv_sort_creat.
                listener?.save(view.findViewById<RadioButton>(R.id.rv_sort_creat).id)
                dismiss()
            }
        }

        view.findViewById<RadioButton>(R.id.rv_sort_creat_u).setOnClickListener {
            if (listener != null) {
                listener?.save(view.findViewById<RadioButton>(R.id.rv_sort_creat_u).id)
                dismiss()
            }
        }

        view.findViewById<RadioButton>(R.id.rv_sort_update_u).setOnClickListener {
            if (listener != null) {
                listener?.save(view.findViewById<RadioButton>(R.id.rv_sort_update_u).id)
                dismiss()
            }
        }

        view.findViewById<RadioButton>(R.id.rv_sort_update).setOnClickListener {
            if (listener != null) {
                listener?.save(view.findViewById<RadioButton>(R.id.rv_sort_update).id)
                dismiss()
            }
        }

        view.findViewById<RadioButton>(R.id.rb_sort_a).setOnClickListener {
            if (listener != null) {
                listener?.save(view.findViewById<RadioButton>(R.id.rb_sort_a).id)
                dismiss()
            }
        }

        view.findViewById<RadioButton>(R.id.rb_sort_z).setOnClickListener {
            if (listener != null) {
                listener?.save(view.findViewById<RadioButton>(R.id.rb_sort_z).id)
                dismiss()
            }
        }
    }

    /**
     * Checks the created-order button only when isInit is true. false leaves every button
     * unchanged.
     */
    fun setDefalut(isInit: Boolean) {
        if (isInit) {
            val radioButton = view.findViewById<RadioButton>(R.id.rv_sort_creat)
            radioButton?.isChecked = true
        }

    }


    /**
     * Passing null clears the listener, which also stops sort taps from dismissing the dialog.
     */
    fun setOnSelectSaveListener(listener: OnSelectSaveListener?) {
        this.listener = listener
    }

    interface OnSelectSaveListener {
        fun save(viewId: Int)
    }
}
