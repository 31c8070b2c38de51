/*
 * Deletes the entries chosen in the current folder level after the user confirms a tip dialog,
 * then resets the document screen once the view model reports back. Top-level entries are deleted
 * through the view model. Entries inside folders are removed from the in-memory child lists
 * instead. Each folder keeps its contents as a JSON string in its parent's fileDaoBeans, so the
 * changed lists are serialized upward and the top-level record datas[positon] is saved with
 * updateFile. The status strings passed to deleteFile and updateFile are the same ones the status
 * observer waits for before it refreshes the adapter and hides the progress dialog.
 */
package com.dormevo.scan.move.ui.mine

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.dormevo.scan.move.R
import com.dormevo.scan.move.dialog.MoveCommonTipDialog
import com.google.gson.Gson

class MoveMineDocumentFragmentDeleteClickListener(private val fragment: MoveMineDocumentFragment) : View.OnClickListener{
    override  fun onClick(v: View?) {

        // The dialog is built once and cached on the fragment; later clicks reuse it and only
        // replace its confirm listener.
        if (fragment.commonTipDialog==null){
            fragment.commonTipDialog = MoveCommonTipDialog(fragment.requireActivity(), "温馨提示",
                "确定删除该文件吗？",true)
        }
        fragment.commonTipDialog!!.setConfirmListen(object : MoveCommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                // The list of the current level: datas, childDatas or childTwoDatas.
                val list = fragment.getDatas()
                if (list.size > 0) {
                    // Walks from the last index down so that removing entry i never shifts the
                    // indices still to be visited; with chosen indices 0 and 2 in a list of three,
                    // index 2 goes first and index 0 still names the same entry.
                    for (i in list.size - 1 downTo 0) {
                        // Chosen entries are deleted, folders with everything in them.
                        if (list.get(i).isChoose) {
                            // The progress dialog is shown only when a chosen entry sits at the
                            // list's last index at that moment.
                            if (i == list.size - 1) {
                                fragment.showProgressDialog()
                            }

                            if (fragment.level==0){
                                fragment.mViewModel.deleteFile(fragment.datas.get(i), "complate_deleta_fifle")
                                fragment.datas.remove(fragment.datas.get(i))
                            }else if (fragment.level==1){
                                //更新二级文件夹

                                val gson = Gson()
                                fragment.childDatas.remove(fragment.childDatas.get(i))

                                val s = gson.toJson(fragment.childDatas)
                                fragment.datas.get(fragment.positon).fileDaoBeans = s

                                fragment.mViewModel.updateFile(fragment.datas.get(fragment.positon),"complate_udapte_fifle")

                            }else if (fragment.level==2){
                                //更新三级文件夹
                                val gson = Gson()
                                fragment.childTwoDatas.remove(fragment.childTwoDatas.get(i))
                                val s = gson.toJson(fragment.childTwoDatas)
                                // The inner list must be written into its folder before childDatas
                                // is serialized, otherwise the top-level JSON would carry the old
                                // contents.
                                fragment.childDatas.get(fragment.childPositon).fileDaoBeans = s

                                //更新二级目录
                                val s2 = gson.toJson(fragment.childDatas)
                                fragment.datas.get(fragment.positon).fileDaoBeans = s2

                                fragment.mViewModel.updateFile(fragment.datas.get(fragment.positon),"complate_udapte_fifle")
                            }







                            fragment.mViewModel.status.observe(
                                fragment,
                                Observer<String?> { status ->
                                    if (status != null) {
                                        if (status == "complate_deleta_fifle" ||  status == "complate_udapte_fifle") {

                                            fragment.mAdapter.notifyDataSetChanged()



                                           fragment.view!!.findViewById<LinearLayout>(R.id.ly_top).setVisibility(View.VISIBLE)
                                            fragment.view!!.findViewById<LinearLayout>(R.id.ly_top_file).setVisibility(View.GONE)
                                            fragment.view!!.findViewById<LinearLayout>(R.id.ly_search).setVisibility(View.GONE)

                                            //底部编辑菜单
                                            fragment.view!!.findViewById<LinearLayout>(R.id.ly_buttom_action).setVisibility(View.GONE)

                                            fragment.progressDialog?.dismiss()
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            }
        })
        fragment.commonTipDialog!!.show()
        fragment.commonTipDialog!!.setType("确定删除该文件吗？");
        fragment.commonTipDialog!!.setTitle("温馨提示")
    }
}
