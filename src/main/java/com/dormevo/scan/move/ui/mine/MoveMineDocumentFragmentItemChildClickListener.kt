/*
 * Handles clicks on two child views of a list row. The more button opens a folder menu. Its rename
 * option hands off to the fragment. Its delete option asks for confirmation, then either deletes
 * the level-0 record or removes the item from childDatas or childTwoDatas and saves the rewritten
 * JSON into the top-level parent. A status observer then closes the progress dialog and refreshes
 * the list. The choose button counts the chosen rows and switches between the normal top bar and
 * the selection bars, hiding rename when two or more rows are chosen.
 */
package com.dormevo.scan.move.ui.mine

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.dialog.MoreFoldDialogMove
import com.dormevo.scan.move.dialog.MoveCommonTipDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.google.gson.Gson

class MoveMineDocumentFragmentItemChildClickListener(private val fragment: MoveMineDocumentFragment) :
    OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The list of the current level (0, 1 or 2).
        val datas = fragment.getDatas()
        if (view.id == R.id.iv_fold_more) {
            // Created once with the first clicked row's title and JSON; later clicks pass the
            // current row's values through setContent after showNow.
            if (fragment.moreFoldDialog == null) {
                fragment.moreFoldDialog = MoreFoldDialogMove(
                    fragment.requireActivity(),
                    datas[position].title,
                    datas[position].fileDaoBeans
                )
            }
            fragment.moreFoldDialog!!.setOnSelectSaveListener(object :
                MoreFoldDialogMove.OnSelectSaveListener {
                override fun save(v: Int) {
                    // Option 0 renames and option 2 deletes; any other value is ignored here.
                    when (v) {
                        0 -> {
                            fragment.reName(position, "renmae_fold")
                        }
                        2 -> {
                            if (fragment.commonTipDialog == null) {
                                fragment.commonTipDialog = MoveCommonTipDialog(
                                    fragment.requireActivity(),
                                    "温馨提示", "确定删除该文件夹吗？", true
                                )
                            }
                            fragment.commonTipDialog!!.setConfirmListen(object :
                                MoveCommonTipDialog.OnClickListen {
                                override fun onClickConfrim() {
                                    // The menu is closed and a progress dialog is shown before the
                                    // delete or update starts; the observer below dismisses the
                                    // progress dialog.
                                    fragment.moreFoldDialog?.dismiss()
                                    fragment.showProgressDialog()
                                    // Level 0 deletes the row's own record; deeper levels live
                                    // only as JSON inside datas[positon], so that parent is
                                    // updated instead.
                                    if (fragment.level == 0) {
                                        //直接删除文件夹
                                        fragment.mViewModel.deleteFile(
                                            fragment.datas[position],
                                            "complate_delete_fold"
                                        )
                                    } else if (fragment.level == 1) {
                                        val gson = Gson()
                                        // The item is removed before serialising, so the saved
                                        // JSON no longer holds it; for example, deleting index 2
                                        // of four children writes a three-element array.
                                        fragment.childDatas.removeAt(position)
                                        fragment.datas[fragment.positon].fileDaoBeans =
                                            gson.toJson(fragment.childDatas)
                                        //更新数据
                                        fragment.mViewModel.updateFile(
                                            fragment.datas[fragment.positon],
                                            "complate_udapte_fold"
                                        )
                                    } else if (fragment.level == 2) {
                                        // A document inside a second-level folder: both parents'
                                        // JSON is rewritten, innermost first.
                                        val gson = Gson()
                                        fragment.childTwoDatas.removeAt(position)
                                        // The inner list is written into its parent at
                                        // childPositon before that parent list is serialised, so
                                        // the top-level JSON includes the removal.
                                        fragment.childDatas[fragment.childPositon].fileDaoBeans =
                                            gson.toJson(fragment.childTwoDatas)
                                        fragment.datas[fragment.positon].fileDaoBeans =
                                            gson.toJson(fragment.childDatas)
                                        fragment.mViewModel.updateFile(
                                            fragment.datas[fragment.positon],
                                            "complate_udapte_fold"
                                        )
                                    }
                                    //删除或更新完成后刷新列表
                                    fragment.mViewModel.status.observe(fragment) {
                                        if (it != null) {
                                            if (it == "complate_delete_fold" || it == "complate_udapte_fold") {
                                                if (fragment.progressDialog != null) fragment.progressDialog?.dismiss()
                                                // Only level 0 removes the local row here, because
                                                // levels 1 and 2 already dropped the item from their
                                                // child list before saving.
                                                if (fragment.level == 0)
                                                fragment.datas.removeAt(position)
                                                adapter.notifyDataSetChanged()
                                            }
                                        }
                                    }
                                }

                            })
                            fragment.commonTipDialog!!.show()
                            // The message is chosen after show() by whether the row is a folder or
                            // a file.
                            fragment.commonTipDialog!!.setType(if (datas[position].isFolder) "确定删除该文件夹吗？" else "确定删除该文件吗？")
                            fragment.commonTipDialog!!.setTitle("温馨提示")
                        }
                    }

                }
            })
            fragment.moreFoldDialog!!.showNow(fragment.childFragmentManager, "moreFoldDialog")
            fragment.moreFoldDialog!!.setContent(
                datas[position].title, datas[position].fileDaoBeans
            )
        }
        if (view.id == R.id.iv_file_choose) {
            // Runs before counting, so the loop reads each isChoose only after the adapter has
            // handled this position.
            fragment.mAdapter.updateItems(position)
            val size = datas.size
            var count = 0
            // Chosen files and folders count alike.
            for (i in 0 until size) {
                if (datas[i].isChoose) {
                    count++
                }
            }
            // Renaming is offered only when at most one item is chosen.
            if (count >= 2) {
                // fragment.view!! throws if the fragment has no view; with a count of 2 or more,
                // rename is hidden, and with 0 or 1 it is shown.
                fragment.view!!.findViewById<TextView>(R.id.tv_rename).visibility =
                    View.GONE
            } else {
                fragment.view!!.findViewById<TextView>(R.id.tv_rename).visibility =
                    View.VISIBLE
            }
            // No selection restores the normal top bar; any selection shows the bottom action bar
            // and the file top bar instead, and the search bar is hidden either way.
            if (count == 0) {
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                    View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top).visibility =
                    View.VISIBLE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_search).visibility =
                    View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            } else {
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_buttom_action).visibility =
                    View.VISIBLE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top).visibility =
                    View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_search).visibility =
                    View.GONE
                fragment.view!!.findViewById<LinearLayout>(R.id.ly_top_file).visibility =
                    View.VISIBLE
            }
        }
    }
}
