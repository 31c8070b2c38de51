/*
 * Searches the user's saved scan records by title, and lets the user open, share, rename or delete
 * the matches. getData reloads the full record list from MoveCameraViewModel into datasAll. It
 * then walks that list three levels deep: top-level records, children kept as JSON in a folder's
 * fileDaoBeans string, and grandchildren inside child folders. Every title match is copied into
 * datas, which the adapter displays. Selecting entries through the adapter shows or hides the top
 * and bottom action bars. Delete and rename find a nested entry's top-level record by matching
 * creatTime and save through the view model, whose status LiveData reports completion as a string
 * tag that the observers here compare.
 */
package com.dormevo.scan.move.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import android.widget.EditText
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import com.dormevo.scan.move.R
import com.dormevo.scan.move.adapter.MoveMineDocumentAdapter
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.dao.Photo
import com.dormevo.scan.move.dialog.EditContentDialogMove
import com.dormevo.scan.move.dialog.MoveCommonTipDialog
import com.dormevo.scan.move.dialog.ProgressDialogMove
import com.dormevo.scan.move.ui.base.MoveBaseVMActivity
import com.dormevo.scan.move.ui.home.MoveScanComplateActivity
import com.dormevo.scan.move.ui.zsscan.MoveShareFileScan
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.util.MoveToastUtils
import com.dormevo.scan.move.vm.MoveCameraViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.io.File

/**
 * Implements OnRefreshListener itself, so pulling down on sry_content calls onRefresh below and
 * repeats the current search.
 */
class MoveSearchActivity : MoveBaseVMActivity<MoveCameraViewModel>(), OnRefreshListener {
    /**
     * Each view is looked up on first access. It must not be touched before the layout from
     * setLayoutId is in place, or findViewById yields null and the first call on it fails.
     */
    private val sry_content by lazy { findViewById<SmartRefreshLayout>(R.id.sry_content) }
    private val ly_search by lazy { findViewById<View>(R.id.ly_search) }
    private val iv_back by lazy { findViewById<View>(R.id.iv_back) }
    private val tv_cancle by lazy { findViewById<View>(R.id.tv_cancle) }
    private val tv_cancel by lazy { findViewById<View>(R.id.tv_cancel) }
    private val ly_top_file by lazy { findViewById<View>(R.id.ly_top_file) }
    private val ly_buttom_action by lazy { findViewById<View>(R.id.ly_buttom_action) }
    private val tv_all_selector by lazy { findViewById<View>(R.id.tv_all_selector) }
    private val tv_rename by lazy { findViewById<View>(R.id.tv_rename) }
    private val et_search_content by lazy { findViewById<EditText>(R.id.et_search_content) }
    private val tv_share by lazy { findViewById<View>(R.id.tv_share) }
    private val tv_delete by lazy { findViewById<View>(R.id.tv_delete) }
    private val rv_document by lazy { findViewById<RecyclerView>(R.id.rv_document) }

    /**
     * Built on first use with this activity as context. Selection changes go through updateItems
     * and updateAllItems, and the counting loops below then read isChoose from datas, so the
     * adapter and datas must share the same entry objects.
     */
    private val mAdapter: MoveMineDocumentAdapter by lazy {
        MoveMineDocumentAdapter(this@MoveSearchActivity)
    }

    /**
     * Created on the first rename and reused afterwards; reName replaces its confirm listener on
     * every call.
     */
    private var editContentDialog: EditContentDialogMove? = null
    /**
     * The search text, filled from the "keyword" extra and from each IME search. It is the default
     * argument of getData, so onResume and pull-to-refresh repeat the last search; while it is
     * null or empty, getData does nothing.
     */
    var keyword:String?=null
    override fun initView(savedInstanceState: Bundle?) {
        // Without a "keyword" extra, keyword stays null and the list stays empty until the user
        // submits a search.
        intent?.let {
            keyword =it.getStringExtra("keyword")
        }

        sry_content.setEnableRefresh(true)
        sry_content.setOnRefreshListener(this)
        MoveStatusBarUtil.setPaddingSmart(this, ly_search)


        iv_back.setOnClickListener {
            finish()
        }

        tv_cancle.setOnClickListener {
            finish()
        }

        // Leaves selection mode without closing the screen, unlike tv_cancle: both action bars are
        // hidden and every selection is cleared.
        tv_cancel.setOnClickListener {
            ly_top_file.visibility = View.GONE
            ly_buttom_action.visibility = View.GONE
            mAdapter.updateAllItems(false)
        }
        // Marks every entry, then counts the selected entries that are not folders. For example,
        // two files and one folder give size 2, so rename is hidden. With zero or one file, the
        // rename button keeps whatever visibility it already had, and neither bar is changed here.
        tv_all_selector.setOnClickListener {
            mAdapter.updateAllItems(true)
            var size = 0
            for (position in datas.indices) {
                if (datas[position].isChoose && !datas[position].isFolder) {
                    size++
                }
            }
            if (size > 1) {
                tv_rename.visibility = View.GONE
            }
        }
        // Only the IME search action is handled. The text is trimmed, so input of only spaces
        // shows the "empty search" toast instead of searching. Returning true consumes the search
        // action, and any other action is passed on.
        et_search_content.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v!!.text.toString().trim().isNotEmpty()) {
                        keyword = v.text.toString().trim()
                        getData(keyword)
                    } else {
                        MoveToastUtils.showShort("搜索内容不能为空")
                    }
                    return true
                }
                return false
            }
        })
        // Each selected entry's images field is a JSON array of file paths, and the paths of all
        // selected entries go into one list. Selection and both bars are reset whether or not any
        // path was collected, so the list handed to openFileByApp can be empty.
        tv_share.setOnClickListener {
            val files = mutableListOf<File>()
            if (datas != null && datas.size > 0) {
                for (position in datas.indices) {
                    if ( datas[position].isChoose && !TextUtils.isEmpty(
                                    datas[position].images
                                )
                    ) {
                        // The anonymous TypeToken keeps the generic element type, so Gson builds a
                        // list of strings rather than a raw list.
                        val type = object : TypeToken<MutableList<String?>?>() {}.type
                        val imagePaths = Gson().fromJson<MutableList<String>>(datas[position].images, type)
                        for ( k in imagePaths.indices) {
                            files.add(File(imagePaths[k]))
                        }
                    }
                }
            }
            MoveShareFileScan.openFileByApp(this@MoveSearchActivity, files)
            mAdapter.updateAllItems(false)
            ly_buttom_action.visibility = View.GONE
            ly_top_file.visibility = View.GONE
        }

        // The confirmation dialog is created once, but its listener is set again on every click,
        // so confirming always acts on the current selection.
        tv_delete.setOnClickListener {
            if (commonTipDialog == null) {
                commonTipDialog = MoveCommonTipDialog(this@MoveSearchActivity, "温馨提示", "确定删除该文件吗？", true)
            }

            commonTipDialog!!.setConfirmListen(object : MoveCommonTipDialog.OnClickListen {
                override fun onClickConfrim() {
                    if (datas == null || datas.size <= 0) {
                        return
                    }
                        showProgressDialog()
                    // Walks from the end so that removeAt(i) only shifts entries already handled.
                    // For example, with entries 0 and 2 of three selected, removing 2 first leaves
                    // index 0 still pointing at its record.
                    for ( i in  datas.size-1 downTo  0) {
                        if (datas[i].isChoose) {
                            val images = datas[i].images
                            // Selected entries with an empty images field are skipped and stay in
                            // the list.
                            if (!TextUtils.isEmpty(images)) {
                                if (i == datas.size - 1) {
                                    showProgressDialog()
                                }
                                // A level-0 entry is deleted as a record of its own and dropped
                                // from datas right away.
                                if (datas[i].level == 0) {
                                    mViewModel.deleteFile(datas[i], "search_deleta_fifle")
                                    datas.removeAt(i)
                                }else if(datas[i].level == 1){
                                    val gson = Gson()
                                    val type = object : TypeToken<MutableList<FileDaoBean?>?>() {}.type
                                    var isDelete = false
                                    // Every folder in datasAll is scanned. The break only leaves
                                    // the inner loop, so an entry with the same creatTime in
                                    // another folder is removed as well.
                                    for (k in datasAll.indices){
                                        if(datasAll[k].isFolder){
                                            if(TextUtils.isEmpty(datasAll[k].fileDaoBeans)){
                                                continue
                                            }
                                            var childFileDaoBeans =gson.fromJson<MutableList<FileDaoBean>>(datasAll[k].fileDaoBeans,type)
                                            if(childFileDaoBeans.size>0){
                                                for(j in childFileDaoBeans.size-1 downTo 0){
                                                    Log.v("测试","childDatas : "+childFileDaoBeans.size +"  d :"+j+"-----datas:"+datas.size+"  i"+i)
                                                    if(childFileDaoBeans[j].creatTime == datas[i].creatTime){
                                                        //找到删除数据
                                                        childFileDaoBeans.removeAt(j)
                                                        // The new JSON is written into datasAll[k] at once.
                                                        // A second selected sibling in the same pass
                                                        // therefore parses the already shortened list, and
                                                        // both removals are kept.
                                                        datasAll[k].fileDaoBeans = gson.toJson(childFileDaoBeans)
                                                        mViewModel.updateFile(datasAll[k], "search_udapte_fifle")
                                                        isDelete = true
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The entry leaves the visible list only when a parent folder
                                    // held it; otherwise it stays.
                                    if(isDelete){
                                        datas.removeAt(i)
                                    }
                                }else if(datas[i].level == 2){
                                    val gson = Gson()
                                    val type = object : TypeToken<MutableList<FileDaoBean?>?>() {}.type
                                    var isDelete = false
                                    for (k in datasAll.indices){
                                        if(datasAll[k].isFolder){
                                            if(TextUtils.isEmpty(datasAll[k].fileDaoBeans)){
                                                continue
                                            }
                                            var childFileDaoBeans =gson.fromJson<MutableList<FileDaoBean>>(datasAll[k].fileDaoBeans,type)
                                            if(childFileDaoBeans.size>0){
                                                // A forward loop works here because this level
                                                // rewrites child entries but never removes them.
                                                for(j in 0 until childFileDaoBeans.size){
                                                    if(childFileDaoBeans[j].isFolder){
                                                        if(TextUtils.isEmpty(childFileDaoBeans[j].fileDaoBeans)){
                                                            continue
                                                        }
                                                        var childChildFileDaoBeans =gson.fromJson<MutableList<FileDaoBean>>(childFileDaoBeans[j].fileDaoBeans,type)
                                                        for(d in childChildFileDaoBeans.size-1 downTo 0){
                                                            if(  childChildFileDaoBeans[d].creatTime == datas[i].creatTime){
                                                                //找到删除数据
                                                                childChildFileDaoBeans.removeAt(d)
                                                                // The inner JSON must be written first, because
                                                                // gson.toJson(childFileDaoBeans) on the next line
                                                                // serializes this child with its new fileDaoBeans
                                                                // string.
                                                                childFileDaoBeans[j].fileDaoBeans = gson.toJson(childChildFileDaoBeans)
                                                                datasAll[k].fileDaoBeans = gson.toJson(childFileDaoBeans)
                                                                mViewModel.updateFile(datasAll[k], "search_udapte_fifle")
                                                                isDelete = true
                                                                break
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if(isDelete){
                                        datas.removeAt(i)
                                    }
                                }
                                // When the view model reports either delete tag, the persisted
                                // "isrefresh" flag is set and the list redrawn. Any non-null
                                // status then hides both bars and dismisses the progress dialog.
                                mViewModel.status.observe(this@MoveSearchActivity, object : Observer<String?> {
                                    override fun onChanged(string: String?) {
                                        if (string == null) {
                                            return
                                        }

                                        if (string == "search_deleta_fifle" || string == "search_udapte_fifle") {
                                            MoveMmkvUtil.set("isrefresh", true)
                                            // The adapter holds datas itself after setNewInstance,
                                            // so the removeAt calls above appear on redraw.
                                            mAdapter.notifyDataSetChanged()
                                        }
                                                ly_top_file.visibility = View.GONE
                                                ly_buttom_action.visibility = View.GONE
                                                progressDialog?.dismiss()
                                    }
                                })
                            }
                        }
                    }
                }
            })
            // The title and message are set again after show, so the reused dialog always shows
            // the delete prompt.
            commonTipDialog!!.show()
            commonTipDialog!!.setType("确定删除该文件吗？")
            commonTipDialog!!.setTitle("温馨提示")
        }

        // Calls reName for each selected entry that has images. The counting logic hides this
        // button once two or more files are selected, so normally there is one. The
        // "renmae_search_fifle" tag also makes reName clear the selection.
        tv_rename.setOnClickListener {
            if (datas.size == 0) {
                return@setOnClickListener
            }

            for (position in datas.indices) {
                if (datas[position].isChoose && !TextUtils.isEmpty(
                                datas[position].images
                            )
                ) {
                    reName(position,"renmae_search_fifle")
                }
            }
        }

        // The empty view from dd_layout_empty appears whenever datas is empty, for example when no
        // title matched the keyword.
        rv_document.adapter = mAdapter

        mAdapter.setEmptyView(LayoutInflater.from(this)
                .inflate(R.layout.dd_layout_empty, null))

        // Toggles one entry, then recounts the selected entries that are not folders. One file
        // gives visible rename and both bars shown; a second file gives size 2, so rename is
        // hidden; deselecting everything gives 0, so both bars are hidden. Selecting only folders
        // also counts 0.
        mAdapter.setOnItemChildClickListener(object : com.chad.library.adapter.base.listener.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.iv_file_choose -> {
                        mAdapter.updateItems(position )

                        var size = 0
                        for (position in datas.indices) {
                            if (datas[position].isChoose && !datas[position].isFolder) {
                                size++
                            }
                        }
                        if (size >= 2) {
                            tv_rename.visibility = View.GONE
                        } else {
                            tv_rename.visibility = View.VISIBLE
                        }
                        if (size == 0) {
                            ly_buttom_action.visibility = View.GONE
                            ly_top_file.visibility = View.GONE
                        } else {
                            ly_buttom_action.visibility = View.VISIBLE
                            ly_top_file.visibility = View.VISIBLE
                        }
                        return
                    }
                }
            }
        })
        // Types 3, 4 and 6 open MovePreviewPhotoActivity; any other type opens
        // MoveScanComplateActivity with the top-level record id. In every case the selection and
        // both bars are cleared afterwards, including when images is empty and nothing opens.
        mAdapter.setOnItemClickListener(object : com.chad.library.adapter.base.listener.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                    if ((datas[position].type == 3 || datas[position].type == 4 || datas[position].type == 6)) {
                        val images = datas[position].images
                        if (!TextUtils.isEmpty(images)) {
                            val photos = ArrayList<String>()
                            val type = object : TypeToken<MutableList<String?>?>() {}.type
                            val gson = Gson()
                            val imagePaths: List<String> = gson.fromJson<MutableList<String>>(
                                datas[position].images,
                                type
                            )
                            for (index in imagePaths.indices) {
                                photos.add(imagePaths[index])
                            }


                            // creatTime must be non-null here, or the !! throws. This branch
                            // always passes level 0, whatever the entry's own level is.
                            val photo = Photo(
                                photos,
                                getType(datas[position].type),
                                datas[position].title,
                                datas[position].cardType,
                                0,
                                datas[position].creatTime!!
                            )
                            // Photo travels under the "photos" extra to the preview screen.
                            startActivity(
                                Intent(this@MoveSearchActivity, MovePreviewPhotoActivity::class.java).putExtra(
                                    "photos",
                                    photo
                                )
                            )
                        }
                    } else {
                        val images = datas[position].images
                        if (!TextUtils.isEmpty(images)) {
                            val photos = ArrayList<String>()
                            val type = object : TypeToken<MutableList<String?>?>() {}.type
                            val imagePaths =
                                Gson().fromJson<MutableList<String>>(datas[position].images, type)
                            for (index in imagePaths.indices) {
                                photos.add(imagePaths[index])
                            }
                            // Unlike the preview branch, this Photo carries the entry's own level.
                            val photo = Photo(
                                photos,
                                getType(datas[position].type),
                                datas[position].title,
                                datas[position].cardType,
                                datas[position].level,
                                datas[position].creatTime!!
                            )
                            // Resolves the id of the top-level record that holds this entry. A
                            // level-0 entry uses its own id. For level 1 or 2, it is the datasAll
                            // folder containing a child or grandchild with the same creatTime; if
                            // several folders match, the last one scanned wins. For example, a
                            // grandchild inside folder id 7 gives 7. No match, or any other level,
                            // leaves 0.
                            var level0Id = 0
                            if (datas[position].level == 0) {
                                level0Id = datas[position].id.toInt()?:0
                            } else if (datas[position].level == 1) {
                                val gson = Gson()
                                val type =
                                    object : TypeToken<MutableList<FileDaoBean?>?>() {}.type
                                for (k in datasAll.indices) {
                                    if (datasAll[k].isFolder) {
                                        if (!TextUtils.isEmpty(datasAll[k].fileDaoBeans)) {
                                            val childFileDaoBeans: MutableList<FileDaoBean> =
                                                gson.fromJson(
                                                    datasAll[k].fileDaoBeans,
                                                    type
                                                )
                                            if (childFileDaoBeans.size > 0) {
                                                for (j in childFileDaoBeans.size - 1 downTo 0) {
                                                    if (childFileDaoBeans[j].creatTime == datas[position].creatTime) {
                                                        level0Id = datasAll[k].id.toInt()?:0
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (datas[position].level == 2) {
                                val gson = Gson()
                                val type =
                                    object : TypeToken<MutableList<FileDaoBean?>?>() {}.type
                                for (k in datasAll.indices) {
                                    if (datasAll[k].isFolder) {
                                        if (!TextUtils.isEmpty(datasAll[k].fileDaoBeans)) {
                                            val childFileDaoBeans: MutableList<FileDaoBean> =
                                                gson.fromJson(
                                                    datasAll[k].fileDaoBeans,
                                                    type
                                                )
                                            if (childFileDaoBeans.size > 0) {
                                                for (j in childFileDaoBeans.indices) {
                                                    if (childFileDaoBeans[j].isFolder) {
                                                        if (TextUtils.isEmpty(childFileDaoBeans[j].fileDaoBeans)) {
                                                            continue
                                                        }
                                                        val childChildFileDaoBeans =
                                                            gson.fromJson<MutableList<FileDaoBean>>(
                                                                childFileDaoBeans[j].fileDaoBeans,
                                                                type
                                                            )
                                                        for (d in childChildFileDaoBeans.size - 1 downTo 0) {
                                                            if (childChildFileDaoBeans[d].creatTime == datas[position].creatTime) {
                                                                level0Id = datasAll[k].id.toInt() ?:0
                                                                break
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The target receives the resolved top-level id under "id" and the
                            // Photo under "photos".
                            startActivity(
                                Intent(
                                    this@MoveSearchActivity,
                                    MoveScanComplateActivity::class.java
                                ).putExtra("id", level0Id)
                                    .putExtra("photos", photo)
                            )
                        }


                    }

                //取消选中
                mAdapter.updateAllItems(false)
                ly_buttom_action.visibility = View.GONE
                ly_top_file.visibility = View.GONE
            }
        })
    }

    /**
     * Created on the first delete and reused; the delete status observer dismisses it.
     */
    private var progressDialog: ProgressDialogMove? = null

    /**
     * Shown through supportFragmentManager. Calling it again while showing goes to the same
     * instance.
     */
    fun showProgressDialog(){
        if (progressDialog == null) {
            progressDialog = ProgressDialogMove(this@MoveSearchActivity, 1)
        }
        progressDialog?.showDialog(supportFragmentManager)
    }

    /**
     * The current search results shown by the adapter. Each query result replaces it with a new
     * list, and delete removes entries from it in place.
     */
    private var datas: MutableList<FileDaoBean> = mutableListOf()
    /**
     * position indexes datas when the user confirms, not when reName is called. The dialog keeps
     * the title of the entry it was first built with until setContent below refreshes it.
     */
    private fun reName(position: Int,tag:String) {
        if (editContentDialog == null) {
            editContentDialog = EditContentDialogMove(
                    this@MoveSearchActivity, "重命名", null, datas[position].title
            )
        }
        editContentDialog!!.setConfirmListen(object : EditContentDialogMove.OnClickListen {
            override fun onClickConfrim(content: String) {

                // Only the search tag leaves selection mode here; the rename then proceeds the
                // same way for any tag.
                if(tag == "renmae_search_fifle"){
                    ly_top_file.visibility = View.GONE
                    ly_buttom_action.visibility = View.GONE
                    mAdapter.updateAllItems(false)
                }

                // Holds the top-level record to save. It stays null when no parent folder contains
                // the entry, and then nothing is saved or refreshed.
                var fileDaoBean:FileDaoBean? = null
                // A level-0 entry is itself a top-level record, so editing it in place and saving
                // it is enough.
                if (datas[position].level == 0) {
                    datas[position].title = content
                    datas[position].updateTime= System.currentTimeMillis()
                    fileDaoBean = datas[position]
                }else if(datas[position].level == 1){
                    val gson = Gson()
                    val type = object : TypeToken<MutableList<FileDaoBean?>?>() {}.type
                    for (k in datasAll.indices){
                        if(datasAll[k].isFolder){
                            if(TextUtils.isEmpty(datasAll[k].fileDaoBeans)){
                                continue
                            }
                            var childFileDaoBeans =gson.fromJson<MutableList<FileDaoBean>>(datasAll[k].fileDaoBeans,type)
                            if(childFileDaoBeans.size>0){
                                for(j in childFileDaoBeans.size-1 downTo 0){
                                    if(  childFileDaoBeans[j].creatTime == datas[position].creatTime){
                                        //找到重命名数据
                                        childFileDaoBeans.get(j).title =content
                                        childFileDaoBeans.get(j).updateTime = System.currentTimeMillis()
                                        datasAll[k].fileDaoBeans = gson.toJson(childFileDaoBeans)
                                        fileDaoBean = datasAll[k]
                                        break
                                    }
                                }
                            }
                        }
                    }
                }else if(datas[position].level == 2){
                    val gson = Gson()
                    val type = object : TypeToken<MutableList<FileDaoBean?>?>() {}.type
                    for (k in datasAll.indices){
                        if(datasAll[k].isFolder){
                            if(TextUtils.isEmpty(datasAll[k].fileDaoBeans)){
                                continue
                            }
                            var childFileDaoBeans =gson.fromJson<MutableList<FileDaoBean>>(datasAll[k].fileDaoBeans,type)
                            if(childFileDaoBeans.size>0){
                                for(j in 0 until childFileDaoBeans.size){
                                    if(childFileDaoBeans[j].isFolder){
                                        if(TextUtils.isEmpty(childFileDaoBeans[j].fileDaoBeans)){
                                            continue
                                        }
                                        var childChildFileDaoBeans =gson.fromJson<MutableList<FileDaoBean>>(childFileDaoBeans[j].fileDaoBeans,type)
                                        for(d in childChildFileDaoBeans.size-1 downTo 0){
                                            if(  childChildFileDaoBeans[d].creatTime == datas[position].creatTime){
                                                //找到重命名数据
                                                childChildFileDaoBeans.get(d).title =content
                                                childChildFileDaoBeans.get(d).updateTime = System.currentTimeMillis()
                                                childFileDaoBeans[j].fileDaoBeans = gson.toJson(childChildFileDaoBeans)
                                                datasAll[k].fileDaoBeans = gson.toJson(childFileDaoBeans)
                                                fileDaoBean = datasAll[k]
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // When status equals this call's tag, the persisted "isrefresh" flag is set.
                // getData then re-runs the search with the current keyword, and datas is rebuilt
                // once the new list arrives.
                if(fileDaoBean!=null){
                    mViewModel.updateFile(fileDaoBean!!, tag)
                    mViewModel.status.observe(this@MoveSearchActivity, object : Observer<String?> {
                        override fun onChanged(string: String?) {
                            if (string == null) {
                                return
                            }
                            if ((string == "renmae_search_fifle" || string == "renmae_search_fifle")) {
                                MoveMmkvUtil.set("isrefresh", true)
                                getData()
                                mAdapter.notifyItemChanged(position)
                            }
                        }
                    })
                }
            }
        })

        // The dialog may be reused, so after show its content is reset to the title of the entry
        // at position.
        editContentDialog!!.show()
        editContentDialog!!.setContent("重命名", null, datas[position].title)
    }

    /**
     * getData only starts the query, and finishRefresh is called at once without waiting for the
     * result. Both action bars are hidden because the results are about to be rebuilt.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        getData()
        sry_content.finishRefresh()
        ly_buttom_action.visibility = View.GONE
        ly_top_file.visibility = View.GONE

    }

    /**
     * Created lazily by the delete button and reused afterwards.
     */
    private var commonTipDialog: MoveCommonTipDialog? = null
    /**
     * The full top-level list from the last query, not filtered by keyword. Delete, rename and
     * open use it to find the parent record of nested entries, and delete and rename change its
     * records in place.
     */
    private var datasAll: MutableList<FileDaoBean> = mutableListOf()
    /**
     * The default argument is read at each call, so getData() uses the current keyword. A null or
     * empty keyword returns at once and leaves the list as it is.
     */
    private fun getData(mkeyword:String? = keyword) {
        if(mkeyword == null || mkeyword.isEmpty()){
            return
        }
            // A fresh LiveData for each query, so the observer added below sees only this query's
            // result, and those of earlier calls, left on the old one, never run again.
            mViewModel.fileList = MutableLiveData()
            mViewModel.queryFileList()
            // Runs when this query's list arrives. Each run rebuilds datas from scratch and replaces
            // the adapter contents.
            mViewModel.fileList.observe(this@MoveSearchActivity, object : Observer<List<FileDaoBean?>?> {
                override fun onChanged(fileDaoBeans: List<FileDaoBean?>?) {
                    if (fileDaoBeans == null) return

                    // The nullable-element list from the view model is taken as a list of non-null
                    // records, and datasAll keeps that list itself.
                    val data = fileDaoBeans as MutableList<FileDaoBean>?

                    datasAll = data!!
                    // A new list for each result, so entries from a previous search are never
                    // carried over.
                    datas = mutableListOf()
                    if (data != null && data.size > 0) {
                        val gson = Gson()
                        val type = object : TypeToken<MutableList<FileDaoBean?>?>() {}.type
                        // For the keyword "invoice": a top-level file "invoice A" is added. In a
                        // folder "Work", a child file "old invoice" is added, and a grandchild
                        // "invoice B" inside a child folder of "Work" is added. A top-level or
                        // child entry that is a folder, or a file that does not match, has its
                        // fileDaoBeans parsed instead. Grandchildren are added on title alone,
                        // folder or not. String.contains is case-sensitive.
                        for (i in data.indices) {
                            if(!data[i].isFolder && data[i].title.contains(mkeyword)){
                                datas.add(data[i])
                                continue
                            }

                            if(  TextUtils.isEmpty(data[i].fileDaoBeans) ){
                                continue
                            }
                            var childFileDaoBeans =gson.fromJson<MutableList<FileDaoBean>>(data[i].fileDaoBeans,type)
                            for(j in childFileDaoBeans.indices){
                                if(!childFileDaoBeans[j].isFolder && childFileDaoBeans[j].title.contains(mkeyword)){
                                    datas.add(childFileDaoBeans[j])
                                    continue
                                }
                                if(  TextUtils.isEmpty(childFileDaoBeans[j].fileDaoBeans) ){
                                    continue
                                }
                                var childChildFileDaoBeans =gson.fromJson<MutableList<FileDaoBean>>(childFileDaoBeans[j].fileDaoBeans,type)
                                for(d in  childChildFileDaoBeans.indices){
                                    if(  childChildFileDaoBeans[d].title.contains(mkeyword)){
                                        datas.add(childChildFileDaoBeans[d])
                                    }
                                }
                            }
                        }
                        // The refresh animation is stopped here only when the query returned at
                        // least one record.
                        sry_content.finishRefresh()
                    }

                    // setNewInstance gives the adapter datas itself. An empty result therefore
                    // shows the empty view, and later removeAt calls on datas change what is
                    // displayed.
                    mAdapter.setNewInstance(datas)
                }
            })

    }

    /**
     * Repeats the search whenever the screen becomes visible. This includes the first search after
     * initView, and picks up changes made in screens opened from here.
     */
    override fun onResume() {
        super.onResume()
        getData()

    }

    override fun setLayoutId(): Int {
        return R.layout.dd_activity_search
    }

    /**
     * Obtained through Koin's getViewModel, scoped to this activity.
     */
    override fun initVM(): MoveCameraViewModel {
        return getViewModel()
    }

    @SuppressLint(value = ["SuspiciousIndentation"])
    override fun initData() {
    }

    override fun startObserve() {

    }

    /**
     * Turns a numeric type into the label handed to Photo. Codes 1 to 6 each have their own label,
     * and any other code, for example 0, gets the default document-scan label.
     */
    private fun getType(type: Int): String {
        return when (type) {
            1 -> {
                "证件扫描"
            }
            2 -> {
                "拍图识字"
            }
            3 -> {
                "红酒识别"
            }
            4 -> {
                "营业执照核验"
            }
            5 -> {
                "试卷分析"
            }
            6 -> {
                "拍照翻译"
            }
            else -> {
                "文档扫描"
            }
        }
    }

}
