/*
 * Turns a scanned Photo passed in the intent into a saved document, and lets the user preview,
 * rename, share or copy its pages first. The folder picker dialog returns the folder list and
 * level and position indexes, which are kept in fields until the user completes. Completing builds
 * a FileDaoBean whose images are the page paths as a JSON array. It then either inserts that bean
 * at the root or rewrites the JSON child list of the chosen folder and updates the folder through
 * the view model. toNext watches the view model's LiveData, and once the write is reported it sets
 * the refresh flag, closes the shared progress dialog, may open the completion screen and
 * finishes.
 */
package com.dormevo.scan.move.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.dao.Photo
import com.dormevo.scan.move.dialog.EditContentDialogMove
import com.dormevo.scan.move.dialog.FileButtomDialogMove
import com.dormevo.scan.move.dialog.MoveCommonTipDialog
import com.dormevo.scan.move.dialog.PermissionsTipDialogMove
import com.dormevo.scan.move.dialog.ProgressDialogMove
import com.dormevo.scan.move.ext.copyToGallery
import com.dormevo.scan.move.ui.base.MoveBaseVMActivity
import com.dormevo.scan.move.ui.zsscan.MoveShareFileScan
import com.dormevo.scan.move.util.MoveFileUtils
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.util.MoveToastUtils
import com.dormevo.scan.move.vm.MoveCameraViewModel
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tbruyelle.rxpermissions2.RxPermissions
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File

class MoveScanSaveActivity : MoveBaseVMActivity<MoveCameraViewModel>() {
    /**
     * Read from the intent extras; most methods dereference it and its paths with !!, so they
     * expect both to be present.
     */
    private var photos: Photo? = null
    /**
     * Copied into the saved bean's type; the value 5 also makes completion finish without opening
     * MoveScanComplateActivity.
     */
    private var contentType: Int = 0
    private var cardType: String? = null
    private var fileButtomDialog: FileButtomDialogMove? = null
    /**
     * Destination depth chosen in the picker: 0 is the root, 1 is inside datas[positon], and 2 is
     * inside childDatas[childPositon] of that folder.
     */
    private var level: Int = 0
    private var positon: Int = 0
    private var childPositon: Int = 0
    /**
     * Top-level entries as handed back by the picker; an empty list makes toComplate insert at the
     * root whatever level holds.
     */
    private var datas = mutableListOf<FileDaoBean>()
    /**
     * Subfolders of datas[positon]; it is rebuilt in the picker callback when level is 2 and is
     * appended to when a document is saved.
     */
    private var childDatas = mutableListOf<FileDaoBean>()
    /**
     * Every child of datas[positon] as given by the picker, folders and files alike.
     */
    private var childDatasAll = mutableListOf<FileDaoBean>()
    private var childTwoDatasAll = mutableListOf<FileDaoBean>()
    /**
     * Sent as the "id" extra; it holds the picker's id first and is replaced by the new row id
     * after an insert.
     */
    private var fileId: Int = 0
    private var dialog: ProgressDialogMove? = null
    private var commonTipDialog: MoveCommonTipDialog? = null
    private var permissionDialog: PermissionsTipDialogMove? = null
    private var isComplate = false
    private var isLoad = false
    private var editContentDialog: EditContentDialogMove? = null

    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Requests the storage permissions together, so the callback fires once.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(type: Int) {
        // requestEachCombined emits a single Permission for both storage permissions, and it is
        // granted only if every one of them is granted.
        val rxPermissions = RxPermissions(this)
        rxPermissions.requestEachCombined(*storagePermissions)
            .subscribe { permission ->
                when {
                    permission.granted -> {
                        // Only type 1 leads to an action on grant; the caller in this file always
                        // passes 1.
                        if (type == 1) {
                            saveAlbum()
                        }
                    }
                    permission.shouldShowRequestPermissionRationale -> {//用户已经拒绝过一次权限申请
                        showWaringDialog()
                    }
                    else -> {//用户选择了不再询问
                        showWaringDialog()
                    }
                }
            }
    }

    /**
     * Root-level save. It stamps the same creatTime and level 0 on both the bean and photos, so
     * the completion screen receives values that match the stored row. For example, two pages give
     * images = ["p1.png","p2.png"].
     */
    private fun insertFile() {
        val bean = FileDaoBean()
        bean.isFolder = false
        bean.title = photos!!.title
        bean.level = 0
        bean.creatTime = System.currentTimeMillis()
        photos!!.creatTime = bean.creatTime!!
        photos!!.level = 0
        bean.type = contentType
        bean.cardType = this.cardType ?: ""
        val list = mutableListOf<String>()
        for (i in photos!!.paths!!.indices) {
            list.add(photos!!.paths!![i])
            updateProgress(i + 1)
        }
        val string = Gson().toJson(list)
        bean.images = string
        insertFile(bean)
    }

    /**存储到相册*/
    private fun saveAlbum() {
        if (photos == null) return
        // Pages go into a folder named after the app under the root path returned by
        // MoveFileUtils.
        val fileUtils = MoveFileUtils.getRootPath()
        val path = fileUtils.path + "/" + resources.getString(R.string.app_name)
        // Resets the progress dialog if it is showing; otherwise updateProgress does nothing.
        updateProgress(0)
        for (i in photos!!.paths!!.indices) {
            updateProgress(i + 1)
            val dir = File(path)
            // The check runs on every page, but only the first pass creates the directory.
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // File names are the current millisecond time and the page index.
            val file = File(path, System.currentTimeMillis().toString() + "_" + i + ".png")
            //刷新
            copyToGallery(photos!!.paths!![i], file)
        }
        // Shown once after every page has been copied.
        MoveToastUtils.showShort("保存成功")
    }

    private fun showBackTip() {
        // The dialog is built once and reused, and the confirm listener is set again on each call.
        if (commonTipDialog == null) {
            commonTipDialog = MoveCommonTipDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        commonTipDialog?.apply {
            setConfirmListen(object : MoveCommonTipDialog.OnClickListen {
                override fun onClickConfrim() {
                    finish()
                }
            })
            show()
            setType("返回将放弃已拍摄页面，确认返回吗？")
        }
    }

    /**
     * The back key does not leave at once; the activity finishes only when the user confirms in
     * the dialog.
     */
    override fun onBackPressed() {
        showBackTip()
    }

    private fun showView() {
        toComplate()
    }

    private fun showWaringDialog() {
        // Shown for both denial cases. Confirming opens this app's system settings page so the
        // user can grant storage access there.
        if (permissionDialog == null) permissionDialog = PermissionsTipDialogMove(this)
        permissionDialog?.apply {
            setOnSelectButtonListener(object : PermissionsTipDialogMove.OnSelectQuitListener {
                override fun sure() {
                    dismiss()
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    // Request code 799 is used to start the settings screen.
                    startActivityForResult(intent, 799)
                }
            })
            show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Marks completion first so the observers in toNext will navigate, then shows progress before
     * it writes.
     */
    private fun toComplate() {
        isComplate = true
        if (dialog == null)
            dialog = ProgressDialogMove(this)
        dialog?.showDialog(supportFragmentManager)
        updateProgress(0)
        // An empty datas list means the picker returned no folders, so the document is saved at
        // the root.
        if (datas.size > 0) {
            when (level) {
                0 -> {//文件根目录
                    insertFile()
                }
                1 -> {//文件夹文件根目录
                    // Same bean as the root case, but with level 1, and it becomes a child of the
                    // chosen folder instead of a row of its own.
                    val bean = FileDaoBean()
                    bean.isFolder = false
                    bean.title = photos!!.title
                    bean.creatTime = System.currentTimeMillis()
                    photos!!.creatTime = bean.creatTime!!
                    bean.level = 1
                    photos!!.level = 1
                    bean.type = contentType
                    bean.cardType = this.cardType ?: ""
                    val list = mutableListOf<String>()
                    for (i in photos!!.paths!!.indices) {
                        list.add(photos!!.paths!![i])
                        updateProgress(i + 1)
                    }
                    val string = Gson().toJson(list)
                    bean.images = string
                    childDatas.add(bean)
                    childDatasAll.add(bean)
                    // childDatasAll is a non-null list, so the folder's fileDaoBeans becomes the
                    // JSON of childDatasAll with the new bean added.
                    datas[positon].fileDaoBeans = Gson().toJson(childDatasAll ?: childDatas)
                    updateFile(datas[positon])
                }
                2 -> {//文件夹文件夹文件根目录
                    // Level 2: the bean is added to the chosen subfolder's nested list, and then
                    // the whole first-level list is rebuilt into the top folder.
                    val bean = FileDaoBean()
                    bean.isFolder = false
                    bean.title = photos!!.title
                    bean.creatTime = System.currentTimeMillis()
                    photos!!.creatTime = bean.creatTime!!
                    bean.level = 2
                    photos!!.level = 2
                    bean.type = contentType
                    bean.cardType = this.cardType ?: ""
                    val list = mutableListOf<String>()
                    for (i in photos!!.paths!!.indices) {
                        list.add(photos!!.paths!![i])
                        updateProgress(i + 1)
                    }
                    val string = Gson().toJson(list)
                    bean.images = string

                    // A TypeToken keeps the generic element type that Gson needs to rebuild the
                    // list.
                    val type = object : TypeToken<MutableList<FileDaoBean>>() {}.type
                    var daobeans = mutableListOf<FileDaoBean>()
                    // A null or empty JSON string starts a fresh list, so the first document in an
                    // empty subfolder still saves.
                    if (!childDatas[childPositon].fileDaoBeans.isNullOrEmpty()) {
                        daobeans =
                            Gson().fromJson(childDatas[childPositon].fileDaoBeans, type)
                    }
                    daobeans.add(bean)
                    childDatas[childPositon].fileDaoBeans = Gson().toJson(daobeans)

                    //合并一级目录下的文件
                    for (i in childDatasAll.indices) {
                        // After the merge, childDatas holds the subfolders and the plain files of
                        // the first level. For example, 2 subfolders and 3 files give 5 entries,
                        // which are written as the top folder's children.
                        if (!childDatasAll[i].isFolder)
                            childDatas.add(childDatasAll[i])
                    }

                    datas[positon].fileDaoBeans = Gson().toJson(childDatas)
                    updateFile(datas[positon])
                }
            }
        } else {
            insertFile()
        }
    }

    /**
     * The event string chooses which observer acts. Each observer ignores a LiveData change unless
     * event matches its own key, so an insert reacts only to id and an update reacts only to
     * status.
     */
    private fun toNext(event: String) {
        mViewModel.status.observe(this) {
            if (event != "save_update")
                return@observe
            // Stores a flag under "isrefresh" through MMKV before leaving.
            MoveMmkvUtil.set("isrefresh", true)
            dialog?.dismiss()
            // isComplate is set at the start of toComplate, before the insert or update is
            // requested.
            if (isComplate) {
                // Every content type except 5 opens the completion screen with the file id and
                // photos. All types then finish this screen.
                if (contentType != 5) {
                    startActivity(
                        Intent(this, MoveScanComplateActivity::class.java)
                            .putExtra("id", fileId)
                            .putExtra("photos", photos)
                    )
                }
                finish()
            }
        }

        // The insert reports the new row id here, and it is converted to Int before it is passed
        // on.
        mViewModel.id.observe(this) {
            if (event != "save_id_insert")
                return@observe
            fileId = it.toInt()
            MoveMmkvUtil.set("isrefresh", true)
            dialog?.dismiss()
            if (isComplate) {
                if (contentType != 5) {
                    startActivity(
                        Intent(this, MoveScanComplateActivity::class.java)
                            .putExtra("id", fileId)
                            .putExtra("photos", photos)
                    )
                }
                finish()
            }
        }
    }

    /**
     * The insert is requested first, and the observer that waits for its id is attached after it.
     */
    private fun insertFile(fileDaoBean: FileDaoBean) {
        mViewModel.insertFile(fileDaoBean, "save_id_insert")
        toNext("save_id_insert")
    }

    private fun updateFile(fileDaoBean: FileDaoBean) {
        mViewModel.updateFile(fileDaoBean, "save_update")
        toNext("save_update")
    }

    /**
     * Posts to the UI thread so callers on any thread can report progress. Nothing happens if the
     * dialog's inner Dialog does not exist yet or is hidden. Progress is index out of the page
     * count, for example 2 of 4.
     */
    private fun updateProgress(index: Int) {
        runOnUiThread {
            val shownDialog = dialog?.dialog ?: return@runOnUiThread
            if (shownDialog.isShowing)
                dialog?.updateProgress(index, photos!!.paths!!.size)
        }
    }

    override fun startObserve() {
    }

    override fun initData() {
    }

    override fun initVM(): MoveCameraViewModel =
        getViewModel()

    override fun setLayoutId(): Int = R.layout.dd_activity_scan_save

    /**
     * Wires every button on the screen. All saving, sharing and renaming depends on the photos
     * extra that is read here.
     */
    override fun initView(savedInstanceState: Bundle?) {
        //适配沉浸式状态栏
        MoveStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.ic_home_back)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            showBackTip()
        }
        intent?.apply {
            // Reads photos, contentType and cardType; the preview is filled only when photos is
            // present.
            photos = getParcelableExtra("photos")
            contentType = getIntExtra("contentType", 0)
            this@MoveScanSaveActivity.cardType = getStringExtra("cardType")
            photos?.let {
                findViewById<TextView>(R.id.tv_title).text = photos!!.title
                Glide.with(this@MoveScanSaveActivity)
                    .load(it.paths!![0])
                    .into(findViewById<ImageView>(R.id.iv_photo))
                findViewById<TextView>(R.id.tv_photo_number).text = it.paths!!.size.toString()
            }
        }
        // The rename dialog is built once with the title it has at that moment. Empty input is
        // ignored, and other input updates both the label and photos.title, which later saves use.
        findViewById<TextView>(R.id.tv_title).setOnClickListener {
            if (editContentDialog == null)
                editContentDialog =
                    EditContentDialogMove(this, "重命名", "重命名", photos!!.title)
            editContentDialog?.apply {
                setConfirmListen(object : EditContentDialogMove.OnClickListen {
                    override fun onClickConfrim(content: String) {
                        if (content.isNotEmpty()) {
                            this@MoveScanSaveActivity.findViewById<TextView>(R.id.tv_title).text = content
                            photos?.title = content
                        }
                    }
                })
                show()
            }
        }
        findViewById<TextView>(R.id.tv_save_index).setOnClickListener {
            // A new picker is built on each tap and shown with showNow before its listener is
            // attached.
            fileButtomDialog = FileButtomDialogMove(this,mViewModel)
            fileButtomDialog?.showNow(supportFragmentManager, "fileButtomDialog")
            fileButtomDialog?.setOnSelectSaveListener(object : FileButtomDialogMove.OnSelectSaveListener {
                override fun save(
                    id: Int,
                    mdatas: MutableList<FileDaoBean>,
                    level: Int,
                    positon: Int,
                    childPositon: Int,
                    mchildDatasAll: MutableList<FileDaoBean>,
                    mchildTwoDatasAll: MutableList<FileDaoBean>
                ) {
                    // Copies the picker's choice into fields; nothing is saved until the complete
                    // button is pressed.
                    fileId = id
                    datas = mdatas
                    this@MoveScanSaveActivity.level = level
                    this@MoveScanSaveActivity.positon = positon
                    this@MoveScanSaveActivity.childPositon = childPositon
                    childDatasAll = mchildDatasAll
                    childTwoDatasAll = mchildTwoDatasAll
                    if (this@MoveScanSaveActivity.level == 0) {
                        // Level 0 shows a fixed label for the root.
                        findViewById<TextView>(R.id.tv_save_index).text = "文档首页"
                    } else if (this@MoveScanSaveActivity.level == 1) {
                        // Level 1 shows the chosen folder's title.
                        findViewById<TextView>(R.id.tv_save_index).text = datas[positon].title.toString()
                    } else {
                        // childDatas is refilled from the folder's subfolders only, so
                        // childPositon indexes among folders, not all children.
                        if (!datas[positon].fileDaoBeans.isNullOrEmpty()) {//文件夹有子文件夹
                            val type =
                                object : TypeToken<MutableList<FileDaoBean>>() {}.type
                            val daobeans = Gson().fromJson<MutableList<FileDaoBean>>(
                                datas[this@MoveScanSaveActivity.positon].fileDaoBeans,
                                type
                            )

                            val size = daobeans.size
                            childDatas.clear()
                            if (size > 0) {
                                for (i in daobeans.indices) {
                                    if (daobeans[i].isFolder)
                                        childDatas.add(daobeans[i])
                                }
                            }

                            // If the folder's fileDaoBeans is null or empty, this branch is
                            // skipped and the label keeps its previous text.
                            findViewById<TextView>(R.id.tv_save_index).text =
                                childDatas[this@MoveScanSaveActivity.childPositon].title.toString()
                        }
                    }
                }
            })
        }

        findViewById<TextView>(R.id.tv_save_album).let {
            MoveRxUtils.doubleClick(it, object : MoveRxUtils.OnEvent {
                override fun onEventClick() {
                    // Type 1 makes a successful grant copy the pages to the gallery.
                    checkAndRequestPermission(1)
                }
            })
        }
        findViewById<TextView>(R.id.tv_share_photo).let {
            MoveRxUtils.doubleClick(it, object : MoveRxUtils.OnEvent {
                override fun onEventClick() {
                    photos?.let { data ->
                        if (data.paths!!.size == 1) {
                            MoveShareFileScan.openFileByApp(
                                this@MoveScanSaveActivity,
                                File(data.paths!![0])
                            )
                        } else {
                            val list = mutableListOf<File>()
                            for (i in 0 until data.paths!!.size) {
                                list.add(File(data.paths!![i]))
                            }
                            MoveShareFileScan.openFileByApp(this@MoveScanSaveActivity, list)
                        }
                    }
                }
            })
        }
        findViewById<TextView>(R.id.tv_share_pdf).let {
            MoveRxUtils.doubleClick(it, object : MoveRxUtils.OnEvent {
                override fun onEventClick() {
                    photos?.let { data ->
                        val fileUtils = MoveFileUtils.getRootPath()
                        val path = fileUtils.path + "/" + resources.getString(R.string.app_name)
                        // All pages are written into one PDF named by the current time, then
                        // opened.
                        val file = File(path + "/" + System.currentTimeMillis() + ".pdf")
                        // Counts the pages looped over, so it equals the page count when the loop
                        // ends.
                        var poistion = 0
                        if (dialog == null)
                            dialog = ProgressDialogMove(this@MoveScanSaveActivity)
                        dialog!!.showDialog(supportFragmentManager)
                        updateProgress(0)
                        // Progress advances to full before any conversion starts, because
                        // imageToPDF runs after this loop on the same click.
                        for (i in data.paths!!.indices) {
                            updateProgress(i + 1)
                            poistion = i + 1
                        }
                        // Writes every page path into the one PDF at file's path.
                        MoveShareFileScan.imageToPDF(data.paths!!, file.absolutePath)
                        // Closes the progress dialog and opens the PDF only when the counter
                        // matches the current page count.
                        if (poistion == photos!!.paths!!.size) {
                            dialog?.dismiss()
                            // The PDF is opened only if the conversion actually produced the file.
                            if (file.exists()) {
                                MoveShareFileScan.openPdfByApp(this@MoveScanSaveActivity, file)
                            }
                        }
                    }
                }
            })
        }

        findViewById<TextView>(R.id.tv_complate).let {
            MoveRxUtils.doubleClick(it, object : MoveRxUtils.OnEvent {
                override fun onEventClick() {
                    // isLoad blocks a second save of the same document.
                    if (isLoad)
                        return
                    // Nothing in this file sets isLoad back to false, so each instance of the
                    // screen saves at most once.
                    isLoad = true
                    // Leads to toComplate, which writes the document and then navigates once the
                    // view model reports back.
                    showView()
                }
            })
        }
    }
}
