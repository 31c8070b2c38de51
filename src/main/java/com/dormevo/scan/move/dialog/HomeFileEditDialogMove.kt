/*
 * Shows a fragment dialog of actions for one file. The title comes from the constructor, and four
 * buttons each report an action code to OnSelectSaveListener.save. Only the cancel button closes
 * it, and the action buttons leave it open. Like CommonDialogMove, it closes itself if restored
 * from saved state. initView runs from viewCreated, once the layout exists.
 */
package com.dormevo.scan.move.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.app.MoveMyApplication

class HomeFileEditDialogMove(val mContext: Context = MoveMyApplication.CONTEXT, var title: String = "") : CommonDialogMove() {
    var listener: OnSelectSaveListener? = null

    private fun initView() {
        view!!.findViewById<TextView>(R.id.tv_home_file_edit_cancel).setOnClickListener { dismiss() }
        view!!.findViewById<TextView>(R.id.tv_home_file_edit_title).text  = title
        // Codes by view: share 0, rename 1, clean 2, delete 3. The receiver tells the actions
        // apart only by these numbers.
        view!!.findViewById<TextView>(R.id.tv_home_file_edit_share).setOnClickListener {
            listener?.save(0)
        }
        view!!.findViewById<TextView>(R.id.tv_home_file_edit_rename).setOnClickListener {
            listener?.save(1)
        }
        view!!.findViewById<TextView>(R.id.tv_home_file_edit_clean).setOnClickListener {
            listener?.save(2)
        }
        view!!.findViewById<TextView>(R.id.tv_home_file_edit_delete).setOnClickListener {
            listener?.save(3)
        }
    }
    /**
     * Updates only the shown text, not the title property. The view must already be created, or
     * view!! throws.
     */
    fun setContent(title: String){
        view!!.findViewById<TextView>(R.id.tv_home_file_edit_title).text = title
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE,R.style.popwindowDialog)
    }
    fun setOnSelectSaveListener(listener: OnSelectSaveListener?){
        this.listener = listener
    }
    interface OnSelectSaveListener{
        fun save(type: Int)
    }

    override  fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }
    override fun getLayoutId(): Int {
        return R.layout.dd_dialog_home_file_edit
    }
}
