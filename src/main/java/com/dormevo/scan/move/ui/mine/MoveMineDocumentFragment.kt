/*
 * Shows the user's saved scans as a list that can be opened two folder levels deep, with search,
 * sorting, pinning, sharing, renaming and multi-select actions. Top-level rows come from
 * MoveCameraViewModel.fileList. A folder's children are not queried: they are parsed from the JSON
 * in its fileDaoBeans field into childDatas or childTwoDatas, and level, positon and childPositon
 * record which lists are open. getDatas() returns the list for the current level, and every
 * handler sorts, edits and hands that list to the adapter. levelRoot folds nested edits back into
 * the parent JSON before the top-level row is saved. onResume calls toOne, which resets to level 0
 * and queries again; the observer then rebuilds the list newest first with pinned rows on top.
 */
package com.dormevo.scan.move.ui.mine

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.adapter.MoveMineDocumentAdapter
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.dao.Photo
import com.dormevo.scan.move.dialog.EditContentDialogMove
import com.dormevo.scan.move.dialog.MoreFoldDialogMove
import com.dormevo.scan.move.dialog.MoveCommonTipDialog
import com.dormevo.scan.move.dialog.ProgressDialogMove
import com.dormevo.scan.move.dialog.SortDialogMove
import com.dormevo.scan.move.ext.showSoftInput
import com.dormevo.scan.move.ui.base.MoveBaseVMFragment
import com.dormevo.scan.move.ui.home.MoveScanComplateActivity
import com.dormevo.scan.move.ui.zsscan.MoveShareFileScan
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.util.MoveToastUtils
import com.dormevo.scan.move.vm.MoveCameraViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormevo.scan.move.ui.MoveMainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.lang.reflect.Type
import java.util.ArrayList

/**
 * Also serves as the pull-to-refresh listener of sry_content. Delete, sort-type, add-folder,
 * rename-confirm and item-child actions live in separate listener classes that receive this
 * fragment and work through its public fields and getDatas().
 */
class MoveMineDocumentFragment : MoveBaseVMFragment<MoveCameraViewModel>(),
    OnRefreshListener {


    /**
     * Created on first use with requireActivity(), so it must not be read before the fragment is
     * attached; the reads here are in startObserve and initView.
     */
    val mAdapter: MoveMineDocumentAdapter by lazy { MoveMineDocumentAdapter(requireActivity()) }
    var commonTipDialog: MoveCommonTipDialog? = null
    var progressDialog: ProgressDialogMove? = null
    /**
     * Selects the order sortData applies: 0 newest first, 1 oldest first, 2 title descending, 3
     * title ascending, 4 type ascending, 5 type descending. Any other value leaves only the pinned
     * grouping.
     */
    var sortType = 0
    var editContentDialog: EditContentDialogMove? = null
    var moreFoldDialog: MoreFoldDialogMove? = null
    var sortDialog: SortDialogMove? = null

    var oldDatas: MutableList<FileDaoBean> = ArrayList() //当前展示的数据源
    /**
     * Top-level rows from the view model, shown at level 0.
     */
    var datas: MutableList<FileDaoBean> = ArrayList()
    /**
     * Children of the folder datas[positon], parsed from its fileDaoBeans JSON when that folder is
     * opened; shown at level 1.
     */
    var childDatas: MutableList<FileDaoBean> = ArrayList()
    /**
     * Children of childDatas[childPositon], shown at level 2; a folder clicked at level 2 only
     * re-sorts the current list.
     */
    var childTwoDatas: MutableList<FileDaoBean> = ArrayList()
    /**
     * Index in datas of the open level-1 folder. levelRoot and the scan-result id both read it, so
     * it refers to the order datas had when the folder was opened.
     */
    var positon = 0
    /**
     * Index in childDatas of the open level-2 folder, read by levelRoot at level 2.
     */
    var childPositon = 0
    var isRefresh = false
    /**
     * Drives the time toggle: true maps to sortType 0, false to 1.
     */
    var isInvertSord: Boolean = true
    var level = 0 //层级  0第一层

    override fun setLayoutResId(): Int {
        return R.layout.dd_fragment_mine_document
    }

    override fun startObserve() {

        // Only non-null lists are applied; a null emission leaves the list as it is and does not
        // end the refresh.
        mViewModel.fileList.observe(this, Observer {
                if (it != null) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()

                    // The emitted list itself becomes datas and is sorted in place below; the cast
                    // makes no copy.
                    datas = it as MutableList<FileDaoBean>
                    // Each new top-level list is shown newest first: ascending creatTime, then
                    // reversed, and then pinned rows on top.
                    datas.sortWith(compareBy<FileDaoBean> { bean -> bean.creatTime })
                    datas.reverse()
                    datas.sortWith(compareByDescending<FileDaoBean> { bean -> bean.topState })
                    // oldDatas points at the same list, so getDatas() at level 0 returns this
                    // exact object.
                    oldDatas = datas
                    mAdapter.setNewInstance(oldDatas)
                    mAdapter.updateAllItems(false)
                }
            })
    }


    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).setOnRefreshListener(this)
        //topBar管理
        MoveStatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ly_top))
        MoveStatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ly_top_file))
        MoveStatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ly_search))

        //删除模式管理
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Cancel leaves multi-select: the normal top bar comes back, the file bar and bottom
            // actions hide, and updateAllItems(false) is called on the adapter.
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            mAdapter.updateAllItems(false)
        }

        requireView().findViewById<TextView>(R.id.tv_all_selector).setOnClickListener {
            // After updateAllItems(true), chosen items that are not folders are counted. Example:
            // three chosen documents give num 3 and tv_rename goes GONE; one document and two
            // folders give num 1 and its visibility is left as it was.
            mAdapter.updateAllItems(true)
            var num = 0
            for (index in getDatas().indices) {
                if (getDatas()[index].isChoose && !getDatas()[index].isFolder) num++
            }
            if (num > 1) requireView().findViewById<TextView>(R.id.tv_rename).visibility = View.GONE
        }
        //返回上一级
        requireView().findViewById<TextView>(R.id.tv_back_level).setOnClickListener {
            // Back moves up one level, 2 to 1 or 1 to 0, and shows the add-folder button that
            // entering level 2 hides. childDatas and childTwoDatas are kept, not cleared.
            if (level == 2) {
                level = 1
                requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
            } else if (level == 1) {
                level = 0
                requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
            }
            // The back button is hidden only once level 0 is reached.
            if (level == 0) requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE

            // Each panel is switched only when it is in the other state; the result is the plain
            // top bar with the file bar, search bar and bottom actions hidden.
            if (requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility == View.VISIBLE)
                requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE

            if (requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility == View.VISIBLE)
                requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE

            if (requireView().findViewById<LinearLayout>(R.id.ly_search).visibility == View.VISIBLE)
                requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE

            if (requireView().findViewById<LinearLayout>(R.id.ly_top).visibility == View.GONE)
                requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE

            // The parent list is re-sorted with the current sortType before it is shown, so a sort
            // chosen inside a folder also applies after going back.
            sortData()
            mAdapter.setNewInstance(getDatas())

        }

        //打开搜索栏
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener {

            requireView().findViewById<ImageView>(R.id.iv_search).showSoftInput()
            // The field is cleared each time the search bar opens.
            requireView().findViewById<EditText>(R.id.et_search_content).setText("")
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.VISIBLE
        }

        //结束搜索栏
        requireView().findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            // The return value is unused; the call only repoints oldDatas to the current level's
            // list before the adapter is redrawn.
            getDatas()
            mAdapter.notifyDataSetChanged()
        }

        //跳转全局真实搜索界面，会掉进行真实搜索
        requireView().findViewById<EditText>(R.id.et_search_content).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Only a keyword that is not blank after trim starts MoveSearchActivity with
                // request code 300; blank input shows a toast instead. Both cases return true, so
                // the search action is consumed; other actions return false.
                if (!v!!.text.toString().trim().isEmpty()) {
                    // The same isFirst flag is set before each activity start in this fragment.
                    MoveMmkvUtil.set("isFirst", true)
                    startActivityForResult(
                        Intent(
                            requireActivity(), MoveSearchActivity::class.java
                        ).putExtra("keyword", v.text.toString().trim()), 300
                    )
                    // The list is reset to level 0 and queried again right after the search screen
                    // is started.
                    toOne()
                } else MoveToastUtils.showShort("搜索内容不能为空")
                return@OnEditorActionListener true
            }
            false
        })

        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener {
            // Files are gathered from every chosen item of the current level whose images JSON is
            // not empty, one File per path in the JSON array. Example: two chosen scans holding
            // two and three paths give five files.
            val shareFile: MutableList<File> = ArrayList()
            if (getDatas().size > 0) {
                for (index in getDatas().indices) {
                    if (getDatas()[index].isChoose) {
                        if (!getDatas()[index].images.isNullOrEmpty()) {
                            //type需要泛型+序列化
                            val type: Type = object : TypeToken<List<String?>?>() {}.type
                            val imgs = Gson().fromJson<List<String>>(
                                getDatas()[index].images,
                                type
                            )
                            for (index in imgs.indices) shareFile.add(File(imgs[index]))
                        }
                    }
                }
            }
            // Called even when nothing was collected; multi-select then ends the same way as with
            // Cancel.
            MoveShareFileScan.openFileByApp(requireActivity(), shareFile)
            requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
            mAdapter.updateAllItems(false)
        }

        //删除
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener(MoveMineDocumentFragmentDeleteClickListener(this))

        //重命名
        requireView().findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            // reName is called for each chosen index of the current level, and every call reuses
            // the one rename dialog.
            if (getDatas().size > 0) {
                for (index in getDatas().indices) {
                    if (getDatas()[index].isChoose) {
                        reName(index, "renmae_fifle")
                    }
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_document).adapter = mAdapter

        // Inflated with no parent, so the root's layout_ attributes are not applied as layout
        // params.
        var empty = LayoutInflater.from(requireActivity()).inflate(R.layout.dd_layout_empty, null)
        mAdapter.setEmptyView(empty)

        // ItemChildClickListener handles the select box and the menu's rename and delete at the current level;
        // the menu's pin and unpin are set up here first.
        val itemChildClick = MoveMineDocumentFragmentItemChildClickListener(this)
        mAdapter.setOnItemChildClickListener { adapter, view, pos ->
            // The list of the current level (0, 1 or 2).
            val datas = getDatas()
            // A new dialog is created on each press of the more button and gets the item's folder
            // flag and title.
            if (view.id == R.id.iv_fold_more) {
                moreFoldDialog = MoreFoldDialogMove(requireActivity())
                moreFoldDialog!!.setIsFold(datas[pos].isFolder)
                moreFoldDialog!!.title = datas[pos].title
                //当前处于哪个名称的文件夹，便是isChoose为true
                var num = 0
                // Example: one chosen unpinned document gives num 1 and type "1"; one chosen
                // pinned item, or two chosen items, give "2".
                repeat(datas.size) {
                    if (datas[it].isChoose) num++
                }
                // Top type "1" (置顶) is used when exactly one item in datas is selected and it is not
                // pinned yet. Otherwise "2" (取消置顶) unpins the first selected item.
                if (num == 1 && datas.none { it.isChoose && it.topState }) moreFoldDialog!!.setTopType("1") else moreFoldDialog!!.setTopType("2")


                //有多个选中,隐藏设置顶部案件
                moreFoldDialog!!.setOnConfirmListen { //为1的时候显示置顶，否则取消置顶
                    // Value "1" only re-sorts the list newest first; no item is changed or saved.
                    if (it == "1") {
                        datas.sortWith(compareBy<FileDaoBean> { bean -> bean.creatTime })
                        datas.reverse()
                    } else if (it == "2") {
                        // Value "2" pins. The title sort decides which chosen item is found first
                        // when several are chosen: of chosen "b" and "a" it takes "a". At least
                        // one chosen item is required, because data is unwrapped with !!.
                        datas.sortWith(compareBy<FileDaoBean> { bean -> bean.title })
                        var index = 0
                        var data: FileDaoBean? = null
                        while (index < datas.size) {
                            if (datas[index].isChoose) {
                                data = datas[index]
                                datas.removeAt(index)
                                break
                            }
                            index++
                        }
                        // The move to index 0 does not last, because the list is re-sorted newest
                        // first here and again by sortData; the item's place comes from topState.
                        datas.add(0, data!!)
                        datas.sortWith(compareBy<FileDaoBean> { bean -> bean.creatTime })
                        datas.reverse()
                        data.topState = true
                        // Pinning stores locationNum -1, while value "3" stores the list size
                        // instead.
                        data.locationNum = -1
                        // The selection ends before saving, so no tick is stored with the item.
                        mAdapter.updateAllItems(false)
                        // levelRoot returns the row to save: for a nested item, that is the
                        // top-level row whose JSON now holds the change.
                        mViewModel.updateFile(levelRoot(data), "complate_top_state")
                    } else if (it == "3") {
                        // Value "3" unpins the first chosen item in title order. It sets
                        // locationNum to the list size, posts to the main activity's
                        // shareVm.updateSign whether the item is a folder, clears topState and
                        // saves through levelRoot. Only that one item changes, even when several
                        // are chosen.
                        datas.sortWith(compareBy<FileDaoBean> { bean -> bean.title })
                        var index = 0
                        while (index < datas.size) {
                            if (datas[index].isChoose) {
                                datas[index].locationNum = datas.size
                                // The host must be MoveMainActivity with shareVm set, or the cast
                                // or !! throws.
                                if (datas[index].isFolder) (requireActivity() as MoveMainActivity).shareVm!!.updateSign.setValue(
                                    true
                                ) else (requireActivity() as MoveMainActivity).shareVm!!.updateSign.setValue(
                                    false
                                )
                                datas[index].topState = false
                                mAdapter.updateAllItems(false)
                                mViewModel.updateFile(levelRoot(datas[index]), "complate_top_state")
                                break
                            }
                            index++
                        }
                        datas.sortWith(compareBy<FileDaoBean> { bean -> bean.creatTime })
                        datas.reverse()
                    }

                    // Pinned items go first, in the order sortType gives.
                    sortData()
                    // The local list is given to the adapter, so at levels 1 and 2 it shows the
                    // edited child list.
                    mAdapter.setNewInstance(datas)

                    //顶部view销毁
                    requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                }
                // Cancel only restores the top bar and redraws; selection and order are left as
                // they are.
                moreFoldDialog!!.setOnCancleListen {
                        //取消顶部view
                        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                        mAdapter.notifyDataSetChanged()
                    }
            }
            itemChildClick.onItemChildClick(adapter, view, pos)
        }

        // 类型3、4、6直接预览图片；其余类型进入文件夹或打开扫描结果
        mAdapter.setOnItemClickListener { _, _, position ->
            val type = getDatas()[position].type
            // Example: type 2 at level 0 goes this way, while type 4 skips to the preview branch
            // below.
            if (type != 3 && getDatas()[position].type != 4 && getDatas()[position].type != 6) {
                if (getDatas().size > position) {
                    mAdapter.updateAllItems(false)
                    // The clicked index is stored before the level changes: at level 0 it becomes
                    // positon, at level 1 childPositon, and at level 2 nothing is stored.
                    if (level == 0) {
                        positon = position
                    } else if (level == 1) {
                        childPositon = position
                    }
                    if (getDatas()[position].isFolder) {
                        requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.VISIBLE
                        // From level 0, the folder at positon is opened; an empty or null
                        // fileDaoBeans gives an empty childDatas.
                        if (level == 0) {
                            requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
                            if (getDatas()[position].isFolder) {
                                val listType = object : TypeToken<MutableList<FileDaoBean>>() {}.type
                                val gson = Gson()
                                if (!getDatas()[positon].fileDaoBeans.isNullOrEmpty()) {
                                    childDatas = gson.fromJson<MutableList<FileDaoBean>>(
                                        getDatas()[positon].fileDaoBeans,
                                        listType
                                    )
                                } else {
                                    childDatas = ArrayList()
                                }
                            }
                            level = 1
                            sortData()
                            // At level 0 the list is sorted and set here, and again at the shared
                            // steps after this branch.
                            mAdapter.setNewInstance(getDatas())
                        } else if (level == 1) {
                            // Add-folder is hidden at level 2 and shown again by back.
                            requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.GONE
                            if (getDatas()[position].isFolder) {
                                val listType = object : TypeToken<MutableList<FileDaoBean>>() {}.type
                                val gson = Gson()
                                if (!getDatas()[position].fileDaoBeans.isNullOrEmpty()) {
                                    childTwoDatas = gson.fromJson<MutableList<FileDaoBean>>(
                                        getDatas()[position].fileDaoBeans,
                                        listType
                                    )
                                } else {
                                    childTwoDatas = ArrayList()
                                }
                            }
                            // A folder clicked at level 2 changes no level; it only re-sorts the
                            // current list.
                            level = 2
                        }
                        sortData()
                        mAdapter.setNewInstance(getDatas())
                    } else {
                        // A document without images does nothing. Otherwise its JSON paths go into
                        // a Photo with the label from getType.
                        if (!getDatas()[position].images.isNullOrEmpty()) {
                            val photos: MutableList<String> = ArrayList()
                            val listType = object : TypeToken<List<String?>?>() {}.type
                            val imgs = Gson().fromJson<List<String>>(getDatas()[position].images, listType)
                            for (index in imgs.indices) photos.add(imgs[index])
                            val photo = Photo(
                                photos,
                                getType(getDatas()[position].type),
                                getDatas()[position].title,
                                getDatas()[position].cardType,
                                level,
                                getDatas()[position].creatTime!!
                            )
                            // The id always belongs to a top-level row: the item itself at level
                            // 0, or the top-level folder that holds it at levels 1 and 2. Example:
                            // a scan at level 2 inside the folder at datas[3] sends datas[3].id.
                            val id = if (level == 0) datas[position].id else datas[positon].id
                            MoveMmkvUtil.set("isFirst", true)
                            startActivity(
                                Intent(requireActivity(), MoveScanComplateActivity::class.java)
                                    .putExtra("id", id).putExtra("photos", photo)
                            )
                        }
                    }
                    // Any click that passes the size check ends multi-select and search and shows
                    // the plain top bar.
                    requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                }
            } else {
                // Preview types open MovePreviewPhotoActivity the same way at any level, with no
                // id.
                if (!getDatas()[position].images.isNullOrEmpty()) {
                    val photos: MutableList<String> = ArrayList()
                    val listType = object : TypeToken<List<String?>?>() {}.type
                    val imgs = Gson().fromJson<List<String>>(getDatas()[position].images, listType)
                    for (index in imgs.indices) photos.add(imgs[index])
                    val photo = Photo(
                        photos,
                        getType(getDatas()[position].type),
                        getDatas()[position].title,
                        getDatas()[position].cardType,
                        level,
                        getDatas()[position].creatTime!!
                    )
                    MoveMmkvUtil.set("isFirst", true)
                    startActivity(
                        Intent(requireActivity(), MovePreviewPhotoActivity::class.java)
                            .putExtra("photos", photo)
                    )
                }
            }
        }

        //升降序点击事件
        //对于升序和降序操作，一级 二级同样的操作
        val timeSort = requireView().findViewById<ImageView>(R.id.iv_sort)

        MoveRxUtils.doubleClick(timeSort, object: MoveRxUtils.OnEvent {
            override fun onEventClick() {
                // Each tap flips the direction. Example: starting from isInvertSord true, the
                // first tap gives sortType 1 (oldest first) and the second gives 0 again.
                isInvertSord = !isInvertSord
                // Kept as sortType, so a folder opened later is shown in the same order.
                sortType = if (isInvertSord) 0 else 1
                sortData()
                mAdapter.setNewInstance(getDatas())
            }
        })

        //排序方式弹窗
        MoveRxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_sort_type), MoveMineDocumentFragmentSortTypeClickListener(this))

        //新建文件夹：第一层插入数据库，第二层写入上级文件夹的 fileDaoBeans
        requireView().findViewById<ImageView>(R.id.iv_add_fold).setOnClickListener(MoveMineDocumentFragmentAddFolderClickListener(this))

    }

    //文件夹返回键逻辑

    private fun toOne() {
        // Returns to level 0: both child lists and indexes are cleared, datas and oldDatas get new
        // empty lists, every panel is reset and the top level is queried again. onResume and a
        // started search call it.
        isRefresh = true
        childDatas = ArrayList()
        childTwoDatas = ArrayList()
        level = 0
        positon = 0
        childPositon = 0
        // The adapter keeps the list it was last given until the observer sets a new one, because
        // only fresh lists are assigned here.
        oldDatas = ArrayList()
        datas = ArrayList()
        //顶部view销毁
        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        //底部操作栏销毁
        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        //返回级别逻辑视图修改
        requireView().findViewById<TextView>(R.id.tv_back_level).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_add_fold).visibility = View.VISIBLE
        getData()
    }

    @JvmName("getLevelDatas") // the property datas already has the JVM getter getDatas()
    fun getDatas(): MutableList<FileDaoBean> {
        // 根据层级，获取要处理的源数据
        if (level == 0) oldDatas = datas else if (level == 1) oldDatas = childDatas else if (level == 2) oldDatas =
            childTwoDatas
        // Each call also repoints oldDatas, so the handlers, sortData and the separate listeners
        // all act on the same list object. A level outside 0 to 2 returns whatever oldDatas
        // already held.
        return oldDatas
    }

    /**
     * The dialog is created once, with the title of the first item renamed, and then reused;
     * setContent after show puts item i's title in it each time. A null status becomes an empty
     * string for the confirm listener.
     */
    fun reName(i: Int, status: String?) {
        if (editContentDialog == null)
            editContentDialog = EditContentDialogMove(
                requireActivity(),
                "重命名",
                null,
                getDatas()[i].title
            )
        // RenameConfirmListener saves the new title at any level: nested items through their parents' JSON.
        editContentDialog!!.setConfirmListen(MoveMineDocumentFragmentRenameConfirmListener(this, status ?: "", i))
        editContentDialog!!.show()
        editContentDialog!!.setContent(
            "重命名",
            null,
            getDatas()[i].title
        )
    }

    fun showProgressDialog() {
        // Created once with argument 1, then shown in the child fragment manager on every call.
        if (progressDialog == null) progressDialog = ProgressDialogMove(requireActivity(), 1)
        progressDialog!!.showDialog(getChildFragmentManager())
    }

    /**
     * Sorts the current level's list in place. Descending orders come from an ascending sort
     * followed by reverse, so ties also swap order. compareBy puts null keys first, so reversed
     * orders put them last. Example: times 5, 9, 7 with sortType 0 give 9, 7, 5; if 5 is pinned
     * the result is 5, 9, 7.
     */
    fun sortData() {
        when (sortType) {
            0 -> {
                getDatas().sortWith(compareBy<FileDaoBean> { it.creatTime })
                getDatas().reverse()
            }
            1 -> getDatas().sortWith(compareBy<FileDaoBean> { it.creatTime })
            2 -> {
                getDatas().sortWith(compareBy<FileDaoBean> { it.title })
                getDatas().reverse()
            }
            3 -> getDatas().sortWith(compareBy<FileDaoBean> { it.title })
            4 -> getDatas().sortWith(compareBy<FileDaoBean> { it.type })
            5 -> {
                getDatas().sortWith(compareBy<FileDaoBean> { it.type })
                getDatas().reverse()
            }
        }
        // Pinned items stay on top; the sort is stable, so each group keeps the order above.
        getDatas().sortWith(compareByDescending<FileDaoBean> { it.topState })
        mAdapter.notifyDataSetChanged()
    }

    /**
     * The stored row that holds an item of the current level. Items inside folders live in their
     * parents' fileDaoBeans JSON, so at levels 1 and 2 the changed lists are written back first.
     */
    private fun levelRoot(bean: FileDaoBean): FileDaoBean {
        // The bean argument is used only at level 0. At level 1, datas[positon].fileDaoBeans is
        // replaced by childDatas as JSON and that top-level row is returned.
        if (level == 0) return bean
        // Level 2 writes childTwoDatas into its parent first, so the childDatas JSON written next
        // already contains it.
        if (level == 2) childDatas[childPositon].fileDaoBeans = Gson().toJson(childTwoDatas)
        datas[positon].fileDaoBeans = Gson().toJson(childDatas)
        return datas[positon]
    }

    /**
     * Pull-to-refresh resets sortType to 0. It only re-queries at level 0. At deeper levels it
     * just calls the layout's finishRefresh, the same call the observer makes when data arrives.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        isRefresh = true

        // sortType goes back to 0, matching the order the observer applies.
        sortType = 0
        // At level 0 the observer in startObserve calls finishRefresh on sry_content once data arrives.
        if (level == 0) getData() else requireView().findViewById<SmartRefreshLayout>(R.id.sry_content).finishRefresh()
        // Multi-select, search and the file bar end on refresh at every level, while the level and
        // the open folders are kept.
        requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Each return to this screen drops any open folder and queries the top level again.
        toOne()
    }

    private fun getData() {

        //此处进行第一层级数据的获取
        try {
            // Loads only the top level, since folder contents come from JSON already stored in
            // those rows. Any exception from the query is caught and dropped.
            mViewModel?.queryFileList()
        } catch (e: Exception) {
        }
    }

    override fun initData() {
        getData()
    }

    override fun initVM(): MoveCameraViewModel = getViewModel()

    private fun getType(i: Int): String {
        // Gives the label passed in Photo for a scan type; 0, or any value above 6, gets the
        // default. Example: 5 gives "试卷分析".
        return when (i) {
            1 -> "证件扫描"
            2 -> "拍图识字"
            3 -> "红酒识别"
            4 -> "营业执照核验"
            5 -> "试卷分析"
            6 -> "拍照翻译"
            else -> "文档扫描"
        }
    }


}
