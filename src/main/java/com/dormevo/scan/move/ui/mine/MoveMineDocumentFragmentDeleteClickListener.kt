package com.dormevo.scan.move.ui.mine

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.dormevo.scan.move.R
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.dialog.MoveCommonTipDialog
import com.google.gson.Gson

/**
 * Click handler for the delete action; it confirms with a tip dialog before removing the chosen
 * files.
 */
class MoveMineDocumentFragmentDeleteClickListener  constructor(private val outer: MoveMineDocumentFragment) : View.OnClickListener{
    override  fun onClick(v: View?) {

        // The dialog is built once and reused, but the confirm listener is replaced on every
        // click.
        if (outer?.commonTipDialog==null){
            outer.commonTipDialog = MoveCommonTipDialog(outer.requireActivity(), "温馨提示",
                "确定删除该文件吗？",true)
        }
        outer.commonTipDialog!!.setConfirmListen(object : MoveCommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                // The list of the current level: datas, childDatas or childTwoDatas.
                val list = outer.getDatas()
                if (list.size > 0) {
                    // Walks from the end so that removing entry i leaves the indices of entries
                    // still to be visited unchanged.
                    for (i in list.size - 1 downTo 0) {
                        // Chosen entries are deleted, folders with everything in them.
                        if (list.get(i).isChoose) {
                            // The progress dialog is shown only when the last entry is itself a
                            // deleted one.
                            if (i == list.size - 1) {
                                outer.showProgressDialog()
                            }

                            // At the top level the row is deleted from storage; at deeper levels
                            // the parent's serialized child list is rewritten instead.
                            if (outer.level==0){
                                outer.mViewModel?.deleteFile(outer.datas.get(i) as FileDaoBean, "complate_deleta_fifle")
                                outer.datas.remove(outer.datas.get(i))
                            }else if (outer?.level==1){
                                //更新二级文件夹

                                val gson = Gson()
                                outer.childDatas.remove(outer.childDatas.get(i))

                                // The remaining children are stored as JSON in the parent's
                                // fileDaoBeans and saved through updateFile.
                                val s = gson.toJson(outer.childDatas)
                                ( outer.datas.get(outer.positon) as FileDaoBean)?.fileDaoBeans = s

                                outer.mViewModel?.updateFile(outer.datas.get(outer.positon) as FileDaoBean,"complate_udapte_fifle")

                            }else if (outer?.level==2){
                                //更新三级文件夹
                                val gson = Gson()
                                // At level 2 both the third-level list and its enclosing
                                // second-level list are re-serialized, innermost first, so the
                                // top-level parent keeps the new nested JSON.
                                outer.childTwoDatas.remove(outer.childTwoDatas.get(i))
                                val s = gson.toJson(outer.childTwoDatas)
                                (outer.childDatas.get(outer.childPositon) as FileDaoBean)?.fileDaoBeans = s

                                //更新二级目录
                                val s2 = gson.toJson(outer.childDatas)
                                (outer.datas.get(outer.positon) as FileDaoBean)?.fileDaoBeans = s2

                                outer.mViewModel?.updateFile(outer.datas.get(outer.positon) as FileDaoBean,"complate_udapte_fifle")
                            }







                            // A new status observer is registered for every deleted entry.
                            outer.mViewModel!!.status.observe(
                                outer,
                                Observer<String?> { status ->
                                    if (status != null) {
                                        // Both status strings must match the tags passed to
                                        // deleteFile and updateFile above.
                                        if (status == "complate_deleta_fifle" ||  status == "complate_udapte_fifle") {

                                            outer.mAdapter?.notifyDataSetChanged()



                                           // After a delete the screen leaves edit mode: the top
                                           // bar returns and the file bar, search bar and bottom
                                           // menu are hidden.
                                           outer.view!!.findViewById<LinearLayout>(R.id.ly_top).setVisibility(View.VISIBLE)
                                            outer.view!!.findViewById<LinearLayout>(R.id.ly_top_file).setVisibility(View.GONE)
                                            outer.view!!.findViewById<LinearLayout>(R.id.ly_search).setVisibility(View.GONE)

                                            //底部编辑菜单
                                            outer.view!!.findViewById<LinearLayout>(R.id.ly_buttom_action).setVisibility(View.GONE)

                                            outer?.progressDialog?.dismiss()
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            }
        })
        // Type and title are set again after show, so a dialog reused from another action shows
        // the delete wording.
        outer.commonTipDialog!!.show()
        outer.commonTipDialog!!.setType("确定删除该文件吗？");
        outer.commonTipDialog!!.setTitle("温馨提示")
    }
}
