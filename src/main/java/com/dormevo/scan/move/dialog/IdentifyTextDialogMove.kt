/*
 * Displays a list of WordsResultBean text entries one at a time in an editable box, letting the
 * user page between entries, copy or share the current text, and report exit, completion and page
 * changes to an OnSelectActionListener by integer code. A 1-based index picks the entry, and each
 * page step updates the counter, reloads the editor and resets the arrows through showAction.
 * Edits flow back into identifyTextData through a TextWatcher, so the caller's list holds the
 * changed words. All wiring happens in initView, which viewCreated calls once the view exists.
 */
package com.dormevo.scan.move.dialog

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dormevo.scan.move.R
import com.dormevo.scan.move.app.MoveMyApplication
import com.dormevo.scan.move.bean.WordsResultBean
import com.dormevo.scan.move.ext.hideSoftInput
import com.dormevo.scan.move.ui.zsscan.MoveShareFileScan
import com.dormevo.scan.move.util.MoveToastUtils

/**
 * identifyTextData is the list shown and edited in place; when it is null only the back, copy,
 * share and completion buttons are wired, with no paging or counter.
 */
class IdentifyTextDialogMove(val mContext:Context = MoveMyApplication.CONTEXT,var identifyTextData:MutableList<WordsResultBean>? = null): CommonDialogMove() {
    var listener:OnSelectActionListener?=null
    /**
     * 1-based position of the entry on screen; list access subtracts 1, so index 2 of 3 reads
     * identifyTextData[1] and the counter reads 2/3.
     */
    private var index =1
    @SuppressLint("SuspiciousIndentation")
    private fun initView(){
        getView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            if(listener!=null){
                listener!!.sure(0)
            }
        }
        if(identifyTextData!=null){
            getView().findViewById<EditText>(R.id.et_content).setText(identifyTextData!![index-1].words)
            // The page selector is made visible only for two or more entries; for a single entry
            // its visibility is left as inflated.
            if (identifyTextData!!.size>1){
                getView().findViewById<LinearLayout>(R.id.ly_selector_index).visibility=View.VISIBLE
                getView().findViewById<TextView>(R.id.tv_photo_number).text="${index}/${identifyTextData!!.size}"
            }
            getView().findViewById<TextView>(R.id.tv_photo_number).isSelected=false
            // Each tap flips the selected state: selected shows the up icon and 隐藏图片, hides
            // ly_content and closes the soft keyboard; unselected shows the down icon and 校验图片 and
            // brings ly_content back.
            getView().findViewById<TextView>(R.id.tv_check_photo).setOnClickListener {
                getView().findViewById<TextView>(R.id.tv_check_photo).isSelected=
                    !   getView().findViewById<TextView>(R.id.tv_check_photo).isSelected
                if (getView().findViewById<TextView>(R.id.tv_check_photo).isSelected){
                    getView().findViewById<TextView>(R.id.tv_check_photo).setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.ic_up_gray),null)
                    getView().findViewById<TextView>(R.id.tv_check_photo).text="隐藏图片"
                    getView().findViewById<LinearLayout>(R.id.ly_content).visibility=View.GONE
                    getView().findViewById<TextView>(R.id.tv_check_photo).hideSoftInput()
                }else{
                    getView().findViewById<TextView>(R.id.tv_check_photo).setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.mipmap.ic_down),null)
                    getView().findViewById<TextView>(R.id.tv_check_photo).text="校验图片"
                    getView().findViewById<LinearLayout>(R.id.ly_content).visibility=View.VISIBLE
                }

            }
            getView().findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener {
                // index has to change before setText below: the TextWatcher fires on setText and
                // saves into identifyTextData[index-1], so the newly shown entry gets its own
                // trimmed text back instead of overwriting the entry just left.
                index -=1
                getView().findViewById<TextView>(R.id.tv_photo_number).text="${index}/${identifyTextData!!.size}"
                getView().findViewById<EditText>(R.id.et_content).setText(identifyTextData!![index-1].words)
                showAction()
                if (listener!=null){
                    listener!!.sure(3)
                }
            }
            getView().findViewById<ImageView>(R.id.iv_next_photo).setOnClickListener {
                index+=1
                getView().findViewById<TextView>(R.id.tv_photo_number).text="${index}/${identifyTextData!!.size}"
                getView().findViewById<EditText>(R.id.et_content).setText(identifyTextData!![index-1].words)
                showAction()
                if (listener!=null){
                    listener!!.sure(4)
                }
            }
        }
        // Copies the trimmed editor text to the system clipboard under the label 拍图识字, then shows
        // a short toast.
        getView().findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            val cm = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("拍图识字", getView().findViewById<EditText>(R.id.et_content).text.toString().trim())
            cm.setPrimaryClip(clip)
            MoveToastUtils.showShort("复制成功")
        }
        getView().findViewById<TextView>(R.id.tv_share).setOnClickListener {
            MoveShareFileScan.openTextByApp(mContext,getView().findViewById<EditText>(R.id.et_content).text.toString().trim())
        }
        // Completion reports code 1 and closes the dialog only when a listener is set; without one
        // the tap has no effect.
        getView().findViewById<LinearLayout>(R.id.ly_complte).setOnClickListener {
            if (listener!=null){
                listener!!.sure(1)
                this.dismiss()
            }
        }
        getView().findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Each edit is saved into the entry currently shown; with a null list there is
                // no entry to save into.
                identifyTextData?.get(index-1)?.words=s.toString().trim()
            }

        })
    }
    fun setOnSelectButtonListener(listener: OnSelectActionListener){
        this.listener=listener
    }
    /**
     * Sets the paging arrows from index: at 1 the back arrow is disabled and greyed, at the last
     * index the next arrow is, and in between both are enabled with normal icons. Branches are
     * tried in order, so with a single entry index 1 matches the first branch and the next arrow
     * stays enabled.
     */
    private fun showAction(){
        when(index){
            1->{
                getView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled=false
                getView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_back_photo_grey)
                getView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled=true
                getView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo)
            }
            identifyTextData!!.size->{
                getView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled=true
                getView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_back_photo)
                getView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled=false
                getView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo_grey)
            }
            else->{
                getView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled=true
                getView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_back_photo)

                getView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled=true
                getView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo)
            }
        }
    }

    interface OnSelectActionListener{
        //type: 0.退出：1.完成：3 上一张图片：4 下一张图片
        fun sure(type:Int)
    }

    override fun getLayoutId(): Int {
        return R.layout.dd_dialog_identify_text
    }

    /**
     * initView runs here because every lookup in it goes through getView(), which needs the
     * created view.
     */
    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }
}
