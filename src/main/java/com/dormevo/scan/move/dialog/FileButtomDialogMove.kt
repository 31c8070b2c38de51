/*
 * Shows a bottom dialog for choosing a destination folder, two levels deep, when a document is
 * saved (type 0) or moved (type 2), and hands the choice to OnSelectSaveListener. Top-level
 * folders come from the view model's file query, filtered to folder rows. The subfolders of a
 * top-level folder are not rows of their own but a JSON list kept in the parent's fileDaoBeans,
 * decoded with Gson when the parent is opened. The fields level, positon and childPositon record
 * how deep the user has gone and what was picked: item clicks raise level, the back button lowers
 * it by one, and the save button passes everything to the listener. Writes go through
 * mViewModel.insertFile or updateFile and finish when mViewModel.status reports the matching tag.
 */
package com.dormevo.scan.move.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.adapter.MoveFolderAdapter
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.ui.home.MoveScanSaveActivity
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveToastUtils
import com.dormevo.scan.move.vm.MoveCameraViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

//文档保存文件夹dialog
class FileButtomDialogMove(
        val mContext: Context,
        var mViewModel: MoveCameraViewModel,
        var type: Int = 0//0保存文件 2移动文件
) : CommonDialogMove() {
    /**
     * One adapter serves every level; setNewInstance swaps in datas or childDatas as the user
     * moves between levels.
     */
    private var adapter: MoveFolderAdapter? = null
    /**
     * Top-level folders shown at level 0. getTaksList only appends to it, so it is reset before
     * every reload.
     */
    private var datas: MutableList<FileDaoBean> = mutableListOf()//文件夹
    /**
     * Folder entries of the opened parent, shown at level 1; childPositon indexes this list.
     */
    private var childDatas: MutableList<FileDaoBean> = mutableListOf()//文件夹
    /**
     * Depth of navigation: 0 is the top list, 1 is inside datas[positon], and 2 means
     * childDatas[childPositon] was picked.
     */
    private var level = 0
    /**
     * Every row of the last query, non-folders included.
     */
    private var datasAll: List<FileDaoBean> = mutableListOf()//全部数据
    /**
     * Every entry decoded from the opened parent's JSON, documents as well as folders.
     */
    private var childDatasAll: MutableList<FileDaoBean> = mutableListOf()
    /**
     * Every entry decoded from the picked subfolder's JSON; filled on the step to level 2.
     */
    private var childTwoDatasAll: MutableList<FileDaoBean> = mutableListOf()

    /**
     * Index into datas of the opened top-level folder; stays 0 until a folder is opened.
     */
    private var positon = 0
    /**
     * Index into childDatas, which holds only folders, so it can differ from the same entry's
     * index in childDatasAll.
     */
    private var childPositon = 0

    /**
     * Created on first use in showProgressDialog and dismissed by the status observers.
     */
    private var progressDialog: ProgressDialogMove? = null//loading
    var listener: OnSelectSaveListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dd_dialog_file_buttom
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.popwindowDialog)
    }

    fun setOnSelectSaveListener(listener: OnSelectSaveListener?) {
        this.listener = listener
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView reads every widget through view, so it runs once the view exists.
        initView()
    }

    //视图初始化
    private fun initView() {
        // Lists are emptied first because the query observer appends to datas instead of replacing
        // it.
        datas = mutableListOf()
        childDatas = mutableListOf()
        view?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }
        // The adapter must exist before getTaksList and setOnItemClickListener, which both
        // dereference it with !!.
        adapter = MoveFolderAdapter(mContext)
        //获取文件夹查询
        getTaksList()

        // Only the move mode replaces the title; other types keep the layout's text.
        if (type == 2) {
            view?.findViewById<TextView>(R.id.tv_title)?.text = "移动至所有文档"
        }
        //新建按钮
        MoveRxUtils.doubleClick(view?.findViewById<TextView>(R.id.tv_new_create) as TextView, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                //新增文件夹的dialog
                val editDialog = EditContentDialogMove(mContext, "新建文件夹", "新建文件夹")
                editDialog.setConfirmListen(object : EditContentDialogMove.OnClickListen {
                    override fun onClickConfrim(content: String) {
                        // An empty name is refused with a toast and nothing is written.
                        if (content.isEmpty()) {
                            MoveToastUtils.showShort("文件夹名称不能为空")
                            return
                        }
                        // Outside MoveScanSaveActivity confirming does nothing. At level 2 the
                        // button is disabled, so only levels 0 and 1 are handled.
                        if (mContext is MoveScanSaveActivity) {
                            if (level == 0) {
                                //新建文件夹插入数据库
                                var fileClassifyBean = FileDaoBean()
                                fileClassifyBean.isFolder = true
                                fileClassifyBean.title = content
                                fileClassifyBean.creatTime = System.currentTimeMillis()
                                fileClassifyBean.level = 0
                                // The folder starts with no children, so the isNullOrEmpty check
                                // skips JSON decoding when it is opened.
                                fileClassifyBean.fileDaoBeans = ""
                                showProgressDialog()
                                mViewModel.insertFile(fileClassifyBean,"dialog_insert")

                                // Reacts only to "dialog_insert": datas is cleared and the query
                                // rerun, so the new folder appears from the database. Other status
                                // values are ignored.
                                mViewModel.status.observe(this@FileButtomDialogMove, Observer {
                                    when(it){
                                        "dialog_insert"->{
                                            datas = mutableListOf()
                                            //文件夹查询
                                            getTaksList()
                                            view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.VISIBLE
                                            view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.GONE
                                            progressDialog?.dismiss()
                                        }
                                    }
                                })


                            } else if (level == 1) {
                                //新建子文件夹并更新上级文件夹
                                var fileClassifyBean = FileDaoBean()
                                fileClassifyBean.isFolder = true
                                fileClassifyBean.title = content
                                fileClassifyBean.creatTime = System.currentTimeMillis()
                                fileClassifyBean.level = 1
                                // Added to childDatas so the open list shows it, and to
                                // childDatasAll so it is in the JSON written next.
                                childDatas.add(fileClassifyBean)
                                childDatasAll.add(fileClassifyBean)
                                // A level-1 folder is not a row of its own: the parent's
                                // fileDaoBeans is rewritten as the JSON of childDatasAll, which
                                // keeps the parent's documents as well as its folders, and the
                                // parent row is updated.
                                datas[positon].fileDaoBeans = Gson().toJson(childDatasAll)
                                showProgressDialog()
                                // The parent row is updated in place; no new row is inserted for
                                // the subfolder.
                                mViewModel.updateFile(datas[positon],"dialog_update")

                                // On "dialog_update" the adapter redraws the already-extended
                                // childDatas, and the list replaces the empty view in case the
                                // parent had no folders before.
                                mViewModel.status.observe(this@FileButtomDialogMove, Observer {
                                    when(it){
                                        "dialog_update"->{
                                            view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.VISIBLE
                                            view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.GONE
                                            adapter!!.notifyDataSetChanged()
                                            progressDialog?.dismiss()
                                        }
                                    }
                                })

                            }
                        }
                    }
                })
                editDialog.show()
            }
        })
        //保存按钮
        MoveRxUtils.doubleClick(view?.findViewById<TextView>(R.id.tv_save) as TextView, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                // Nothing is reported when type is 1 or no top-level folder was loaded.
                if (type != 1 && datas != null && datas.size >= 1) {
                    // Each branch passes datas[positon].id, the top-level folder's id. For
                    // example, saving at level 0 with nothing opened passes datas[0].id, while
                    // level and the indices tell the listener how deep the choice went.
                    listener?.save(if (level == 0) datas.get(positon).id else if (level == 1) datas.get(positon).id else datas.get(positon).id, datas, level, positon, childPositon, childDatasAll, childTwoDatasAll)
                }
                // The dialog closes whether or not the listener was called.
                dismiss()
            }
        })

        MoveRxUtils.doubleClick(view?.findViewById<TextView>(R.id.tv_back_level) as TextView, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                // The level 1 check runs before the level 2 check. Since the level 2 branch sets
                // level to 1, the reverse order would run both blocks and climb two levels in one
                // click.
                if (level == 1) {
                    view?.findViewById<TextView>(R.id.tv_new_create)!!.isEnabled = true
                    view?.findViewById<TextView>(R.id.tv_new_create)!!.setBackgroundResource(R.drawable.shape_coloraccent_20)

                    view?.findViewById<TextView>(R.id.tv_title)!!.text = "文档保存至'所有文档'"
                    view?.findViewById<TextView>(R.id.tv_title_tip)!!.text = ""
                    view?.findViewById<TextView>(R.id.tv_title_tip)!!.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.tv_back_level)!!.visibility = View.GONE
                    if (datas != null && datas.size > 0) {
                        view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.GONE
                        // Back at the top, the stored datas is shown again without a new query.
                        adapter!!.setNewInstance(datas)
                    } else {
                        view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.VISIBLE
                    }
                    level = 0
                }
                if (level == 2) {
                    view?.findViewById<TextView>(R.id.tv_new_create)!!.isEnabled = true
                    view?.findViewById<TextView>(R.id.tv_new_create)!!.setBackgroundResource(R.drawable.shape_coloraccent_20)

                    // Back at level 1 the header names the open parent again and the subfolder tip
                    // is hidden.
                    view?.findViewById<TextView>(R.id.tv_title)!!.text = "文档保存至'${datas.get(positon).title}'"
                    view?.findViewById<TextView>(R.id.tv_title_tip)!!.text = "${datas.get(positon).title}"
                    view?.findViewById<TextView>(R.id.tv_title_tip)!!.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tv_back_level)!!.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.tv_child_title_tip)!!.visibility = View.GONE

                    if (childDatas != null && childDatas.size > 0) {
                        view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.GONE
                        // Shows the folders of datas[positon] decoded on the earlier click; they
                        // are not decoded again.
                        adapter!!.setNewInstance(childDatas)
                    } else {
                        view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.VISIBLE
                    }
                    level = 1
                }
            }
        })


        adapter!!.setOnItemClickListener(object : OnItemClickListener {
            // Position indexes whichever list the adapter holds: datas at level 0 and childDatas
            // at level 1.
            override fun onItemClick(madapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
                // Every click is ignored while no top-level folder exists, whatever the level.
                if (datas == null || datas.size <= 0) {
                    return
                }
                when (level) {
                    0 -> {
                        // Opening a folder fixes positon, which every later header and the save
                        // call read.
                        positon = position
                        level = 1
                        view?.findViewById<TextView>(R.id.tv_new_create)!!.isEnabled = true
                        view?.findViewById<TextView>(R.id.tv_new_create)!!.setBackgroundResource(R.drawable.shape_coloraccent_20)

                        view?.findViewById<TextView>(R.id.tv_title)!!.text = "文档保存至'${datas.get(position).title}'"
                        view?.findViewById<TextView>(R.id.tv_title_tip)!!.text = "${datas.get(position).title}"
                        view?.findViewById<TextView>(R.id.tv_back_level)!!.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.tv_title_tip)!!.visibility = View.VISIBLE
                        childDatas = mutableListOf()
                        childDatasAll = mutableListOf()
                        // The subfolders come from the JSON held in the parent's fileDaoBeans.
                        // Only the folders are shown, while childDatasAll keeps every decoded
                        // entry.
                        if (!datas.get(position).fileDaoBeans.isNullOrEmpty()) {
                            // The TypeToken keeps the list's element type so Gson builds
                            // FileDaoBean objects instead of maps.
                            val fileBeans = object : TypeToken<List<FileDaoBean>?>() {}.type
                            val folderList = Gson().fromJson<MutableList<FileDaoBean>>(datas.get(position).fileDaoBeans, fileBeans)
                            for (i in folderList.indices) {
                                if (folderList[i].isFolder) {
                                    childDatas.add(folderList[i])
                                }
                            }
                            childDatasAll = folderList
                        }
                        if (childDatas != null && childDatas.size > 0) {
                            view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.VISIBLE
                            view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.GONE
                        } else {
                            view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.GONE
                            view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.VISIBLE
                        }
                        // The adapter now shows only the folders of the opened parent, possibly an
                        // empty list.
                        adapter!!.setNewInstance(childDatas)
                    }
                    1 -> {
                        // Picking a subfolder fixes childPositon and ends navigation. Level 2 has
                        // no list, and the new button is disabled because nesting stops there.
                        childPositon = position
                        level = 2
                        view?.findViewById<TextView>(R.id.tv_new_create)!!.isEnabled = false
                        view?.findViewById<TextView>(R.id.tv_new_create)!!.setBackgroundResource(R.drawable.shape_66449cf5_21)

                        // For example, moving into "Work" then "Receipts" gives
                        // "文档移动至'Work>Receipts'"; any type other than 2 uses "保存".
                        view?.findViewById<TextView>(R.id.tv_title)!!.text = "文档${
                            when (type) {
                                2 -> "移动"
                                else -> "保存"
                            }
                        }至'${datas.get(positon).title}${'>'}${childDatas.get(childPositon).title}'"
                        view?.findViewById<TextView>(R.id.tv_title_tip)!!.text = "${datas.get(positon).title}"
                        view?.findViewById<TextView>(R.id.tv_child_title_tip)!!.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.tv_child_title_tip)!!.text = "${childDatas.get(childPositon).title}"
                        view?.findViewById<TextView>(R.id.tv_back_level)!!.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.tv_title_tip)!!.visibility = View.VISIBLE

                        // At level 2 neither the list nor the empty view is shown; only the header
                        // names the choice.
                        view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.GONE
                        // Reset so a previous pick's entries do not carry over, then filled with
                        // every decoded entry of the picked subfolder.
                        childTwoDatasAll = mutableListOf()
                        if (!childDatas.get(childPositon).fileDaoBeans.isNullOrEmpty()) {
                            val fileBeans = object : TypeToken<List<FileDaoBean>?>() {}.type
                            val folderList = Gson().fromJson<MutableList<FileDaoBean>>(childDatas.get(childPositon).fileDaoBeans, fileBeans)
                            for (i in folderList.indices) {
                                childTwoDatasAll.add(folderList[i])
                            }
                        }
                    }
                    else -> {
                        // Any level above 1 only keeps the new button disabled and shows the empty
                        // view.
                        view?.findViewById<TextView>(R.id.tv_new_create)!!.isEnabled = false
                        view?.findViewById<TextView>(R.id.tv_new_create)!!.setBackgroundResource(R.drawable.shape_66449cf5_21)

                        view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.VISIBLE
                    }
                }
            }
        })
    }


    /**
     * 获取文件夹
     */
    fun getTaksList() {
        // Folders are loaded only when the host is MoveScanSaveActivity; otherwise datas stays
        // empty.
        if (mContext is MoveScanSaveActivity) {
            // A fresh LiveData replaces the view model's field before the query and the observe
            // call, so this observer attaches to the new instance.
            mViewModel.fileList = MutableLiveData<List<FileDaoBean>>()
            //文件夹查询
            mViewModel.queryFileList()
            mViewModel.fileList.observe(this,
                    Observer<List<FileDaoBean>> { tasks ->
                        if (tasks != null) {
                            this@FileButtomDialogMove.datasAll = tasks
                            // Only folder rows go into datas, appended to whatever it already
                            // holds.
                            for (i in 0..tasks.size - 1) {
                                if (tasks.get(i).isFolder) {
                                    this@FileButtomDialogMove.datas.add(tasks.get(i))
                                }
                            }
                            adapter!!.setNewInstance(this@FileButtomDialogMove.datas)
                            if (this@FileButtomDialogMove.datas != null && datas.size > 0) {
                                view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.visibility = View.VISIBLE
                                view?.findViewById<LinearLayout>(R.id.lt_empty)!!.visibility = View.GONE
                                // The RecyclerView receives the adapter here, and only once the
                                // result contains at least one folder.
                                view?.findViewById<RecyclerView>(R.id.ry_save_index)!!.adapter = adapter
                            }
                        }
                    })
        }
    }


    fun showProgressDialog() {
        // One progress dialog is created lazily and reused for every later write.
        if (progressDialog == null) {
            progressDialog = ProgressDialogMove(mContext, 1)
        }
        progressDialog!!.showDialog(childFragmentManager)
    }

    interface OnSelectSaveListener {
        /**
         * Gives the top-level folder id plus the lists and indices needed to locate the chosen
         * folder at any level: datas with positon, the parent's decoded entries, and the picked
         * subfolder's entries.
         */
        fun save(id: Int, listDatas: MutableList<FileDaoBean>, level: Int, positon: Int, childPositon: Int, chidrenList: MutableList<FileDaoBean>, childTwoDatasAll: MutableList<FileDaoBean>)
    }
}
