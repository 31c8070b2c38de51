/*
 * Shows a centered, cancelable dialog where the user picks one of three output kinds and then
 * confirms. Each kind row sets type and swaps the three icon backgrounds so that only the picked
 * icon shows rb_choose_pop1. Confirming calls MoveFileUtilSup.writeTxtToFile with the activity, id
 * and content, passes the returned path to OnSelectButtonListener.sure, and dismisses. The icon
 * fields are filled in initView, which onCreate runs after setContentView; the click handlers
 * force-unwrap them, so they rely on that order.
 */
package com.dormevo.scan.move.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import com.dormevo.scan.move.R
import com.dormevo.scan.move.ui.zsscan.MoveFileUtilSup
import com.dormevo.scan.move.util.MoveRxUtils

/**
 * id defaults to 0 and content to null. Both go unchanged to writeTxtToFile on confirm, where id
 * is force-unwrapped, so an explicit null id fails only at that point.
 */
class TextDCDialogMove(private val activity: Activity, private val id: Long? = 0, private val content: String? = null) : Dialog(activity, R.style.UpdateDialog) {
    var listener: OnSelectButtonListener? = null
    /**
     * Stays 0 until a row is tapped.
     */
    private var type = 0//1pdf 2文档 3文本
    private var ivPdf: ImageView? = null
    private var ivDoc: ImageView? = null
    private var ivTxt: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ps_dialog_text_dc_sup)
        // Tapping outside or pressing back closes the dialog without calling the listener.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        window!!.attributes.gravity = Gravity.CENTER
        // A transparent window background leaves only the layout's own drawing visible around the
        // centered content.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initView()

    }

    private fun initView() {
        ivPdf = findViewById<ImageView>(R.id.iv_pdf)
        ivDoc = findViewById<ImageView>(R.id.iv_doc)
        ivTxt = findViewById<ImageView>(R.id.iv_txt)
        MoveRxUtils.doubleClick(findViewById<View>(R.id.rl_pdf), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                // The other two rows follow the same pattern with 2 and 3, so exactly one icon
                // ends up highlighted.
                type = 1
                ivPdf!!.setBackgroundResource(R.mipmap.rb_choose_pop1)
                ivDoc!!.setBackgroundResource(R.mipmap.iv_dc)
                ivTxt!!.setBackgroundResource(R.mipmap.iv_dc)
            }
        })
        MoveRxUtils.doubleClick(findViewById<View>(R.id.rl_doc), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                type = 2
                ivPdf!!.setBackgroundResource(R.mipmap.iv_dc)
                ivDoc!!.setBackgroundResource(R.mipmap.rb_choose_pop1)
                ivTxt!!.setBackgroundResource(R.mipmap.iv_dc)
            }
        })
        MoveRxUtils.doubleClick(findViewById<View>(R.id.rl_txt), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                type = 3
                ivPdf!!.setBackgroundResource(R.mipmap.iv_dc)
                ivDoc!!.setBackgroundResource(R.mipmap.iv_dc)
                ivTxt!!.setBackgroundResource(R.mipmap.rb_choose_pop1)
            }
        })
        MoveRxUtils.doubleClick(findViewById<View>(R.id.tv_sure), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                // With no listener, nothing is written, but the dialog still dismisses below.
                if (listener != null) {
                    listener?.sure(
                        MoveFileUtilSup.writeTxtToFile(
                            activity,
                            id!!,
                            content
                        ))
                }
                dismiss()
            }
        })
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    /**
     * sure receives the path string that writeTxtToFile returned.
     */
    interface OnSelectButtonListener {
        fun sure(path: String)
    }
}
