/*
 * Shows a tip with a title, a message and confirm and cancel buttons, laid out from
 * dd_dialog_common_tip. The constructor values are kept in fields and applied to the views when
 * init() runs. Each button first notifies its listener, if one is set, and then dismisses the
 * dialog.
 */
package com.dormevo.scan.move.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dormevo.scan.move.R

/**
 * By default the cancel button is shown, and the layout's confirm label is kept unless a text is
 * passed.
 */
class MoveCommonTipDialog(context: Context, title: String, content: String, isShowCancle: Boolean = true, mConfirm: String? = null) :
    MoveBaseDialog(context) {

    private var isShowCancle: Boolean = true
    private var mTitle: String? = null
    private var mContent: String? = null
    private var mConfirm: String? = null
    var onClickCancleListen: OnCancleClickListen? = null;
    var onClickListen: OnClickListen? = null;


    init {
        mTitle = title
        mContent = content
        this.isShowCancle = isShowCancle
        this.mConfirm = mConfirm
    }

    fun setCancleListen(onClickListen: OnCancleClickListen){
        this.onClickCancleListen= onClickListen
    }

    fun setConfirmListen(onClickListen: OnClickListen){
        this.onClickListen = onClickListen
    }

    /**
     * Writes straight to the view in the current content view and bypasses mTitle, so it only
     * works once the layout is set.
     */
    fun setTitle(title: String){
        findViewById<TextView>(R.id.tv_title).setText(title)
    }

    /**
     * Replaces the message text directly in the view, as setTitle does; mContent is not updated.
     */
    fun setType(tip:String){
        findViewById<TextView>(R.id.tv_content).setText(tip)
    }

    override fun getContentViewId(): Int {
       return R.layout.dd_dialog_common_tip
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (onClickCancleListen != null) onClickCancleListen!!.onClickCancle()
                dismiss()
            }

        })

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (onClickListen != null)onClickListen!!.onClickConfrim()
                dismiss()
            }

        })

        // A null or empty title hides the title view. A null content leaves the layout's own text,
        // while an empty content string is still set.
        if (mTitle.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_title).setText(mTitle)
        }

        if (mContent != null){
            findViewById<TextView>(R.id.tv_content).setText(mContent)
        }

        // false hides the cancel button entirely and leaves only confirm.
        if (!isShowCancle){
            findViewById<TextView>(R.id.tv_cancle).visibility = View.GONE
        }
        
        if (mConfirm != null)findViewById<TextView>(R.id.tv_confirm).setText(mConfirm)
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

    interface OnCancleClickListen{
        fun onClickCancle()
    }

    interface OnClickListen{
        fun onClickConfrim()
    }

}
