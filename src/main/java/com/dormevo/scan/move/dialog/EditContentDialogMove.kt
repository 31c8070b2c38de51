/*
 * Shows a single-line input dialog whose behaviour depends on substrings of its title. The title
 * picks the length limit and the empty-input rule. init wires cancel and the confirm handler, then
 * calls setContent to fill the title, hint and text. Confirm reads the field and may reject blank
 * input with a toast. Otherwise it closes the dialog, passes the trimmed text to OnClickListen,
 * and clears the field.
 */
package com.dormevo.scan.move.dialog

import android.content.Context
import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveToastUtils

/**
 * 更改名称弹出框
 */
class EditContentDialogMove(
    context: Context, title:String,
    mHint: String? = null,
    mContent: String? = null
): MoveBaseDialog(context) {
    //点击确认回调
    var onClickListen: OnClickListen? = null
    private val contentViewId: Int = R.layout.dd_dialog_edit_content
    private  var mTitle: String?= title
    private  var mHint:String?=mHint
    private var mContent:String?= mContent
    override fun init() {
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
        }
        val mConfirm = findViewById<TextView>(R.id.tv_confirm)
        // The confirm handler is registered through MoveRxUtils.doubleClick, not a plain click
        // listener.
        MoveRxUtils.doubleClick(mConfirm, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                // With no listener set, run is skipped entirely, so tapping confirm does nothing
                // and the dialog stays open.
                onClickListen?.run {
                    with(findViewById<EditText>(R.id.tv_content)) {
                        val content = text.toString()
                        // Whitespace-only input such as "  " counts as empty. If the title matches
                        // none of the three checks below, nothing happens and the dialog stays
                        // open.
                        if (content.trim().isEmpty()) {
                            if (mTitle?.contains("新建文件夹") == true){
                                MoveToastUtils.showShort("文件夹名称不能为空")
                            }else if (mTitle?.contains("重命名") == true||mTitle?.contains("文件名") == true){
                                MoveToastUtils.showShort("文件名称不能为空")
                            }else if (mTitle?.contains("添加水印") == true){
                                // A watermark title accepts empty input: the listener receives ""
                                // after the dialog closes.
                                dismiss()
                                onClickConfrim(findViewById<EditText>(R.id.tv_content).text.toString().trim())
                                findViewById<EditText>(R.id.tv_content).setText("")
                            }
                        }else {
                            // Steps run in this order: close, hand over the trimmed text, then
                            // clear the field. Clearing means a reused instance opens empty unless
                            // setContent prefills it again.
                            dismiss()
                            onClickConfrim(findViewById<EditText>(R.id.tv_content).text.toString().trim())
                            findViewById<EditText>(R.id.tv_content).setText("")
                        }
                    }
                }
            }
        })
        // Runs last in init so that every view it looks up already exists.
        setContent(mTitle, mHint, mContent)

    }

    /**
     * 设置确认按钮点击监听
     */
    fun setConfirmListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    /**
     * 点击事件回调
     */
    interface OnClickListen {
        fun onClickConfrim(input:String)
    }
    /**
     * Overwrites all three fields, even with null. A null argument leaves its view unchanged, but
     * a null title still resets the limit to 25 and turns off the empty-input toasts.
     */
    fun setContent(mTitle: String? = null,
                   mHint: String? = null,
                   mContent: String? = null,
    ) {
        this.mTitle = mTitle
        this.mHint = mHint
        this.mContent = mContent
        // The filter is set before setText, so a prefilled text longer than the limit is cut too.
        setMaxLeather()
            mTitle?.let {
                findViewById<TextView>(R.id.tv_title).text = it
            }
            mHint?.let {
                findViewById<EditText>(R.id.tv_content).hint = it
            }
            // Prefills the field and puts the cursor at the end, e.g. "abc" gives selection 3; a
            // text longer than the limit is cut by the filter, and the cursor goes to the cut end.
            mContent?.run {
                findViewById<EditText>(R.id.tv_content).setText(this)
                findViewById<EditText>(R.id.tv_content).setSelection(findViewById<EditText>(R.id.tv_content).text.length)
            }
    }
    // 水印最多 30 字，文件夹名最多 8 字，其余 25 字
    private fun setMaxLeather(){
        if (mTitle?.contains("添加水印") == true){
            findViewById<EditText>(R.id.tv_content).filters = arrayOf(InputFilter.LengthFilter(30))
        }else if (mTitle?.contains("新建文件夹") == true){
            findViewById<EditText>(R.id.tv_content).filters = arrayOf(InputFilter.LengthFilter(8))
        }else {
            findViewById<EditText>(R.id.tv_content).filters = arrayOf(InputFilter.LengthFilter(25))
        }
    }
    /**
     * 加载布局
     * @return Int
     */
    override fun getContentViewId(): Int {
        return contentViewId
    }

    /**
     * 入场动画
     * @return Nothing?
     */
    override fun setEnterAnim(): Nothing? {
        return null
    }

    /**
     * 出场动画
     * @return Nothing?
     */
    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8F
    }

}
