/*
 * Handles the add-folder button: it asks for a name in a reusable dialog and then builds a folder
 * FileDaoBean for the current level. At level 0 the folder is inserted as its own record and added
 * to the list once its new id arrives. At level 1 it is added to childDatas, and the parent row in
 * datas is saved with all its children serialised to JSON. isInvertSord, which the sort listener
 * sets, decides whether the new folder goes first or last.
 */
package com.dormevo.scan.move.ui.mine

import android.annotation.SuppressLint
import android.view.View
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.dialog.EditContentDialogMove
import com.google.gson.Gson

class MoveMineDocumentFragmentAddFolderClickListener(private val fragment: MoveMineDocumentFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // The dialog is built once and kept on the fragment; later clicks reuse it and only
        // replace its confirm listener.
        if (fragment.editContentDialog == null)
            fragment.editContentDialog = EditContentDialogMove(
                fragment.requireActivity(),
                "新建文件夹",
                "新建文件夹"
            )
        fragment.editContentDialog!!.setConfirmListen(object :
            EditContentDialogMove.OnClickListen {
            @SuppressLint("SuspiciousIndentation")
            override fun onClickConfrim(content: String) {
                // Only levels 0 and 1 are handled, so confirming at any other level does nothing.
                if (fragment.level == 0) {

                    val folderBean = FileDaoBean()
                    folderBean.isFolder = true
                    folderBean.title = content
                    folderBean.creatTime = System.currentTimeMillis()
                    folderBean.level = 0
                    fragment.mViewModel.insertFile(
                        folderBean,
                        "complate_insert_flod"
                    )
                    // The id comes back from the insert through LiveData, so the row is added here
                    // with the stored id rather than right after insertFile.
                    fragment.mViewModel.id.observe(fragment) {
                        folderBean.id = it.toInt()
                        if (!fragment.isInvertSord) {
                            fragment.datas.add(folderBean)
                        } else {
                            fragment.datas.add(
                                0,
                                folderBean
                            )
                        }
                        fragment.mAdapter.notifyDataSetChanged()

                    }
                } else if (fragment.level == 1) {
                    val bean = FileDaoBean()
                    bean.isFolder = true
                    bean.title = content
                    bean.creatTime = System.currentTimeMillis()
                    bean.level = 1
                    if (!fragment.isInvertSord) {
                        fragment.childDatas.add(bean)
                    } else {
                        fragment.childDatas.add(0, bean)
                    }

                    val gson = Gson()

                    // A level-1 folder has no record of its own: the whole child list, including
                    // the new entry, is written as JSON into the parent at index positon.
                    fragment.datas[fragment.positon].fileDaoBeans = gson.toJson(fragment.childDatas)
                    //更新数据
                    fragment.mViewModel.updateFile(
                        fragment.datas[fragment.positon],
                        "complate_update_fold"
                    )
                    fragment.mViewModel.status.observe(fragment) {

                        if (it == "complate_update_fold") {
                            fragment.mAdapter.notifyDataSetChanged()

                        }

                    }


                }

            }
        })
        fragment.editContentDialog!!.show()
        fragment.editContentDialog!!.setContent(
            "新建文件夹", "新建文件夹",
            ""
        )
    }
}
