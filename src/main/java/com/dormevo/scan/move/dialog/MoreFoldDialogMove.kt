/*
 * Builds a folder action sheet: rename, move and delete are reported to an OnSelectSaveListener by
 * code, while cancel and the pin action go to lambdas and also dismiss the dialog. setIsFold and
 * setTopType only store flags that initView reads once from viewCreated, so they must be called
 * before the view is created. setText and setContent both fill the title and item count and need
 * the view to exist.
 */
package com.dormevo.scan.move.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dormevo.scan.move.R
import com.dormevo.scan.move.app.MoveMyApplication
import com.dormevo.scan.move.dao.FileDaoBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * Bottom action sheet for one folder, where size is a JSON array of FileDaoBean and only its item
 * count is shown. Once setTopType is called (documents tab) it also offers 置顶/取消置顶.
 */
class MoreFoldDialogMove(val mContext:Context = MoveMyApplication.CONTEXT,var title:String = "",var size:String = ""): CommonDialogMove() {
    var listener: OnSelectSaveListener?=null
    /**
     * Decides whether tv_size is shown; it defaults to visible.
     */
    private var isFold = true
    private var topType: String? = null // "1": 置顶 (answers "2"), other: 取消置顶 (answers "3")
    private var confirm: ((String) -> Unit)? = null
    private var cancle: (() -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.dd_dialog_more_fold
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.popwindowDialog)
    }

    private fun initView(){
        getView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                cancle?.invoke()
                this.dismiss()
        }
        getView().findViewById<TextView>(R.id.tv_size).visibility = if (isFold) View.VISIBLE else View.GONE
        getView().findViewById<TextView>(R.id.tv_top).apply {
            visibility = if (topType != null) View.VISIBLE else View.GONE
            text = if (topType == "1") "置顶" else "取消置顶"
            setOnClickListener { confirm?.invoke(if (topType == "1") "2" else "3"); dismiss() }
        }
        setText(title,size)
        // Unlike cancel and the pin action, rename, move and delete leave the dialog open;
        // dismissing is up to the listener.
        getView().findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            if(listener!=null){
                listener!!.save(0)
            }
        }
        getView().findViewById<TextView>(R.id.tv_move).setOnClickListener {
            if(listener!=null){
                listener!!.save(1)
            }
        }
        getView().findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            if(listener!=null){
                listener!!.save(2)
            }
        }
    }

    fun setIsFold(isFold: Boolean) { this.isFold = isFold }
    fun setTopType(topType: String) { this.topType = topType }
    fun setOnConfirmListen(listen: (String) -> Unit) { confirm = listen }
    fun setOnCancleListen(listen: () -> Unit) { cancle = listen }

    fun setContent(title:String,size:String){
        setText(title,size)
    }

    fun setOnSelectSaveListener(listener: OnSelectSaveListener){
        this.listener=listener
    }

    interface OnSelectSaveListener{
        //type 0 重命名 1 移动到 ，2 删除
        fun save(type:Int)
    }

    /**
     * Parses size with Gson as a JSON list of FileDaoBean and shows only its length followed by 项,
     * e.g. an array of three objects gives 3项; when parsing yields null, tv_size keeps its
     * previous text. It calls getView(), so it depends on the view having been created.
     */
    fun setText(title:String,size:String){
        getView().findViewById<TextView>(R.id.tv_title)?.apply {
            if (this!=null){
                text=title
                val type: Type = object : TypeToken<List<FileDaoBean>?>() {}.type
                val list=Gson().fromJson<List<FileDaoBean>?>(size, type)
                if (list!=null){
                    getView().findViewById<TextView>(R.id.tv_size).text="${list.size}项"
                }
            }
        }
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }
}
