/*
 * Applies a new title from the edit dialog to one entry of the current folder level, stamps its
 * update time and saves it through the view model. When the view model reports the action string
 * back, it hides the progress dialog and redraws that row. For entries inside folders, the changed
 * child lists are serialized as JSON into their parent's fileDaoBeans, and the top-level record at
 * positon is the one that gets saved.
 */
package com.dormevo.scan.move.ui.mine

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.dormevo.scan.move.R
import com.dormevo.scan.move.dialog.EditContentDialogMove
import com.google.gson.Gson

class MoveMineDocumentFragmentRenameConfirmListener(private val fragment:MoveMineDocumentFragment,private val action: String ,private val position: Int)  : EditContentDialogMove.OnClickListen{
    override fun onClickConfrim(content: String) {
        // Starts as the open top-level folder's index; only at level 0 is it replaced by the
        // renamed entry's own position, so that record is the one saved.
        var i = fragment.positon
        if (action== "renmae_fold"){
            fragment.moreFoldDialog?.dismiss()

            fragment.showProgressDialog()

        }else if (action== "renmae_fifle") {
            if (i==0) {
                fragment.showProgressDialog()
            }
            //重命名文件
            fragment.view!!.findViewById<LinearLayout>(R.id.ly_top).setVisibility(View.VISIBLE)
            fragment.view!!.findViewById<LinearLayout>(R.id.ly_top_file).setVisibility(View.GONE)
            fragment.view!!.findViewById<LinearLayout>(R.id.ly_search).setVisibility(View.GONE)

            //底部编辑菜单
            fragment.view!!.findViewById<LinearLayout>(R.id.ly_buttom_action).setVisibility(View.GONE)
            fragment.mAdapter.updateAllItems(false)
        }

        if (fragment.level==0){
            i=position

            fragment.datas.get(position).title = content
            fragment.datas.get(position).updateTime = System.currentTimeMillis()
        }else if (fragment.level==1){
            fragment.childDatas.get(position).title = content
            fragment.childDatas.get(position).updateTime = System.currentTimeMillis()

            val gson = Gson()
            fragment.datas.get(fragment.positon).fileDaoBeans =
                gson.toJson(fragment.childDatas)

        }else if (fragment.level==2){
            fragment.childTwoDatas.get(position).title = content
            fragment.childTwoDatas.get(position).updateTime = System.currentTimeMillis()

            val gson = Gson()
            val s = gson.toJson(fragment.childTwoDatas)
            // Example: with positon 1 and childPositon 3, the renamed list goes into childDatas[3]
            // and then childDatas into datas[1], which is saved; this inner-first order keeps the
            // saved JSON current.
            fragment.childDatas.get(fragment.childPositon).fileDaoBeans = s

            //更新二级目录
            val s2 = gson.toJson(fragment.childDatas)
            fragment.datas.get(fragment.positon).fileDaoBeans = s2
        }



        fragment.mViewModel.updateFile(fragment.datas.get(i),action)

        fragment.mViewModel.status.observe(
            fragment,
            Observer<String?> { status ->
                if (status != null) {
                    if (status == "renmae_fifle" ||  status == "renmae_fold") {
                        fragment.progressDialog?.dismiss()

                        fragment.mAdapter.notifyItemChanged(position)
                    }
                }
            }
        )
    }
}
