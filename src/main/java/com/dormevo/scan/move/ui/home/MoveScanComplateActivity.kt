/*
 * Shows one scanned document's pages and lets the user select pages in batches and delete them,
 * add pages from the camera, edit them in a preview screen, rename the document, and export or
 * open the pages. initView reads the Photo and record id from the intent. initData then loads the
 * stored FileDaoBean and, for nested documents, decodes its JSON child lists to find the entry
 * whose creatTime equals the Photo's, saving that entry's index in childPositon and
 * childTwoPositon. Each later change writes to that entry, re-serializes every enclosing list back
 * into fileDaoBean and saves it with mViewModel.updateFile and a tag string. Observers on
 * mViewModel.status act only when the status equals that tag, and they set the "isrefresh" MMKV
 * flag.
 */
package com.dormevo.scan.move.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.adapter.MovePhotoComplateAdapter
import com.dormevo.scan.move.adapter.MovePhotoComplateChooseAdapter
import com.dormevo.scan.move.bean.MovePhotoAlbumBean
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.dao.Photo
import com.dormevo.scan.move.dialog.PermissionsTipDialogMove
import com.dormevo.scan.move.dialog.ProgressDialogMove
import com.dormevo.scan.move.dialog.ShareDialogMove
import com.dormevo.scan.move.ext.copyToGallery
import com.dormevo.scan.move.ui.base.MoveBaseVMActivity
import com.dormevo.scan.move.ui.camera.MoveCameraNewActivity
import com.dormevo.scan.move.ui.camera.MovePhotoPreviewActivity
import com.dormevo.scan.move.ui.zsscan.MoveShareFileScan
import com.dormevo.scan.move.util.MoveFileUtils
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.util.MoveToastUtils
import com.dormevo.scan.move.vm.MoveCameraViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tbruyelle.rxpermissions2.RxPermissions
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.lang.reflect.Type

/**
 * Nested entries exist only as JSON strings inside the top-level record, so every edit here ends
 * by saving the whole of fileDaoBean, never a child on its own.
 */
class MoveScanComplateActivity : MoveBaseVMActivity<MoveCameraViewModel>() {

    /**
     * The page list being shown. Most members read it with !!, so it must be set by initView
     * before any click or result arrives. Its paths list is changed in place by delete and add,
     * and mAdapter was given that same list, so notifyDataSetChanged is enough after those
     * in-place changes.
     */
    private var photos: Photo? = null
    /**
     * Id of the stored record that initData queries. It is 0 when the intent has no "id" extra.
     */
    private var fileId = 0

    /**
     * Taken from Photo.level in initView. It picks which nesting path each update follows, and
     * updateDaoImage and updateNameDao do nothing for a value outside 0 to 2.
     */
    private var level = 0;//0:表示一级；1表示二级；2表示三级

    /**
     * Replaced by the query result in initData. Every save passes this whole object, with the
     * changed child lists serialized into it.
     */
    private var fileDaoBean = FileDaoBean()
    /**
     * Children decoded from fileDaoBean.fileDaoBeans at levels 1 and 2. childPositon indexes into
     * this list.
     */
    private var childDatas = mutableListOf<FileDaoBean>()

    /**
     * At level 2, the decoded fileDaoBeans of childDatas[childPositon]. childTwoPositon indexes
     * into it.
     */
    private var childTwoDatas = mutableListOf<FileDaoBean>()

    /**
     * Selection model for batch mode, rebuilt from photos.paths each time batch mode opens. Index
     * i refers to the same page as photos.paths[i].
     */
    private var paths = mutableListOf<MovePhotoAlbumBean>()
    /**
     * Each view is looked up on first access and then cached.
     */
    private val tv_left by lazy { findViewById<TextView>(R.id.tv_left) }
    private val iv_back by lazy { findViewById<ImageView>(R.id.iv_back) }
    private val tv_title by lazy { findViewById<TextView>(R.id.tv_title) }
    private val tv_right by lazy { findViewById<TextView>(R.id.tv_right) }
    private val ly_buttom by lazy { findViewById<View>(R.id.ly_buttom) }
    private val tv_delete by lazy { findViewById<View>(R.id.tv_delete) }
    private val ry_photo_choose by lazy { findViewById<RecyclerView>(R.id.ry_photo_choose) }
    private val rly_photo by lazy { findViewById<View>(R.id.rly_photo) }
    private val rl_top by lazy { findViewById<View>(R.id.rl_top) }
    private val ry_photo by lazy { findViewById<RecyclerView>(R.id.ry_photo) }
    private val tv_edit by lazy { findViewById<View>(R.id.tv_edit) }
    private val tv_add by lazy { findViewById<View>(R.id.tv_add) }
    private val tv_share by lazy { findViewById<View>(R.id.tv_share) }

    /**
     * The handler runs once for the permissions in storagePermissions together. type 1 writes all pages into one
     * PDF and type 2 copies each page out as a PNG.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(type: Int) {

        // 检查写权限的状态
        RxPermissions(this).requestEachCombined(*storagePermissions).subscribe { permission ->

            if (permission.granted) {

                // Dialog type 0 reaches here as type 1. The success toast shows only if the file
                // exists after imageToPDF returns, so a conversion that writes nothing shows no
                // message.
                if (type == 1){//pdf

                    val folder = MoveFileUtils.getRootPath().path + "/" + resources.getString(R.string.app_name)

                    // The file is named by the current time in milliseconds, so each export gets
                    // its own PDF, with every page in it.
                    val pdfFile = File(folder + "/" + System.currentTimeMillis() + ".pdf")
                    MoveShareFileScan.imageToPDF(photos!!.paths!!, pdfFile.absolutePath)
                    if (pdfFile.exists()) {
                        MoveToastUtils.showShort( "保存本地成功")
                    }
                }else if (type == 2){
                    //保存图片
                    val folder = MoveFileUtils.getRootPath().path + "/" + resources.getString(R.string.app_name)
                    // Each page becomes its own PNG in the app-named folder under the root path.
                    for (i in 0 until photos!!.paths!!.size) {


                        // The folder is created before the copy so that the page has a parent
                        // directory to be written into on older Android.
                        val file = File(folder)
                        // The check runs on every pass, but only the first pass can find the
                        // folder missing.
                        if (!file.exists()) {
                            file.mkdirs()
                        }

                        // The name comes from millisecond time and the page index.
                        val myCaptureFile = File(
                            folder,
                            System.currentTimeMillis().toString() + "_" + i + ".png"
                        )
                        // The page is added to the gallery, so the image shows up in gallery apps.
                        copyToGallery(photos!!.paths!![i], myCaptureFile)

                    }
                    // Shown once after the loop, without checking the result of each copy.
                    MoveToastUtils.showShort(  "保存成功")
                }
            } else if (permission.shouldShowRequestPermissionRationale) {
                // Both the rationale case and a permanent denial open the same dialog, which leads
                // to the app's settings page.
                showWaringDialog()
            } else {
                showWaringDialog()
            }
        }
    }

    /**
     * True only when the document has fewer than 20 pages and either contentType is 0, or
     * contentType is 1 with cardType one of the five listed values. For example, contentType 0
     * with 19 pages gives true and with 20 gives false, and contentType 1 with a null cardType
     * gives false. Any other contentType gives false.
     */
    private fun isAdd() : Boolean{
        if (contentType == 0){
            if (photos!!.paths!!.size < 20){
                return true
            }
        }else if (contentType == 1){
            if (cardType != null) {
                if (cardType == "卡证"
                    || cardType == "护照" || cardType == "驾驶证"
                    || cardType == "银行卡" || cardType == "户口本"
                ) {

                    if (photos!!.paths!!.size < 20){
                        return true
                    }
                }
            }
        }
        return false
    }


    /**
     * Adapter for the selection grid ry_photo_choose. It is separate from mAdapter, which lists
     * the pages in normal mode.
     */
    private val adapter by lazy { MovePhotoComplateChooseAdapter(this) }

    /**
     * Number of chosen pages. The item click handler raises or lowers it by one, and select-all
     * sets it to paths.size. The delete handler compares it with paths.size to choose between
     * removing the whole entry and removing only the chosen pages.
     */
    private var isSelectorNumber = 0
    /**
     * Leaves batch mode. It hides the cancel text, shows the back icon, restores the document
     * title and resets the right label to "批量", so the next tap on tv_right enters batch mode
     * again. The selection count is reset only when batch mode is entered.
     */
    private fun showOld() {
        tv_left.text = ""
        tv_left.visibility = View.GONE
        iv_back.visibility = View.VISIBLE
        tv_title.text = photos!!.title
        tv_right.text = "批量"

        ly_buttom.visibility = View.VISIBLE
        tv_delete.visibility = View.GONE
        ry_photo_choose.visibility = View.GONE
        rly_photo.visibility = View.VISIBLE
    }

    /**
     * One dialog is created and then reused. The update observers and initData dismiss it.
     */
    private fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogMove(this, 1)
        }
        progressDialog!!.showDialog(supportFragmentManager)

    }

    /**
     * The dialog instance is reused and its listener is set again on each call. Confirming opens
     * this app's system details page, built from a "package" Uri of packageName.
     */
    private fun showWaringDialog() {
        if (permissionDialog == null) {
            permissionDialog = PermissionsTipDialogMove(this)
        }
        permissionDialog!!.setOnSelectButtonListener(object : PermissionsTipDialogMove.OnSelectQuitListener{
            override fun sure() {

                permissionDialog!!.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivityForResult(intent, 799)
            }

        })
        permissionDialog!!.show()
    }

    /**
     * Copied from the matched record in initData. It stays null when that record has none. isAdd
     * reads it, and the edit and add intents pass it on.
     */
    private var cardType: String? = null

    /**
     * Writes the new page list to whichever entry initData matched. Level 0 stores it in the top
     * record's images. The deeper levels store it in the child's images and then re-serialize each
     * enclosing list upward before saving.
     */
    private fun updateDaoImage(list: MutableList<String>) {

        if (level == 0) {
            val gson = Gson()
            val json = gson.toJson(list)
            fileDaoBean.images = json
            updateImagesAction(fileDaoBean)
        } else if (level == 1) {
            if (childDatas.size > childPositon) {
                val gson = Gson()
                val json1 = gson.toJson(list)
                childDatas[childPositon].images = json1
                val json = gson.toJson(childDatas)
                fileDaoBean.fileDaoBeans = json
                updateImagesAction(fileDaoBean)
            }
        } else if (level == 2) {
            // When either index is out of range, nothing is saved. For example, with childPositon
            // 1 and childTwoPositon 0, the list becomes childTwoDatas[0].images, childTwoDatas
            // becomes childDatas[1].fileDaoBeans, and childDatas becomes fileDaoBean.fileDaoBeans.
            if (childTwoDatas.size > childTwoPositon && childDatas.size > childPositon) {


                val gson = Gson()

                val json1 = gson.toJson(list)
                childTwoDatas[childTwoPositon].images = json1

                val json2 = gson.toJson(childTwoDatas)

                childDatas[childPositon].fileDaoBeans = json2

                val json3 = gson.toJson(childDatas)

                fileDaoBean.fileDaoBeans = json3

                updateImagesAction(fileDaoBean)


            }
        }
    }
     /*
    * 更新图片转态*/
    private fun updateImagesAction(bean: FileDaoBean){

        // The save is tagged with "complate_update_images". The observer acts only on that status,
        // where it sets the refresh flag, closes the progress dialog and redraws the selection
        // adapter.
        mViewModel.updateFile(bean, "complate_update_images")
        mViewModel.status.observe(this, Observer {
            if (it == "complate_update_images") {//更新图片
                MoveMmkvUtil.set("isrefresh", true)

                progressDialog?.dismiss()
                adapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Renames the matched entry, following the same nesting as updateDaoImage but writing title
     * instead of images. Every branch saves with the tag "complate_update_name", and on that
     * status it copies the new name into photos and the header.
     */
    private fun updateNameDao(content: String) {

        if (level == 0) {
            fileDaoBean.title = content
            mViewModel.updateFile(fileDaoBean, "complate_update_name")
            mViewModel.status.observe(this, Observer {
                if (it == "complate_update_name") {
                    MoveMmkvUtil.set("isrefresh", true)

                    photos!!.title = content
                    tv_title.text = (content)
                }
            })
        } else if (level == 1) {
            // At level 1 the new title goes into the matched child, and the whole child list is
            // re-serialized into the top record.
            if (childDatas.size > childPositon) {
                childDatas[childPositon].title = content
                val gson = Gson()
                val childJson = gson.toJson(childDatas)
                fileDaoBean.fileDaoBeans = childJson

                mViewModel.updateFile(fileDaoBean, "complate_update_name")
                mViewModel.status.observe(this, Observer {
                    if (it == "complate_update_name") {
                        MoveMmkvUtil.set("isrefresh", true)

                        photos!!.title = content
                        tv_title.text = (content)
                    }
                })
            }
        } else if (level == 2) {
            // Both indexes are checked before any write, so an unmatched entry leaves the record
            // unchanged.
            if (childTwoDatas.size > childTwoPositon && childDatas.size > childPositon) {


                childTwoDatas[childTwoPositon].title = content

                val gson = Gson()
                val json2 = gson.toJson(childTwoDatas)

                childDatas[childPositon].fileDaoBeans = json2

                val json3 = gson.toJson(childDatas)

                fileDaoBean.fileDaoBeans = json3
                mViewModel.updateFile(fileDaoBean, "complate_update_name")
                mViewModel.status.observe(this, Observer {
                    if (it == "complate_update_name") {
                        MoveMmkvUtil.set("isrefresh", true)

                        photos!!.title = content
                        tv_title.text = (content)
                    }
                })
            }
        }

    }


    /**
     * Adapter for ry_photo, the page list shown outside batch mode.
     */
    private val mAdapter by lazy { MovePhotoComplateAdapter(this) }

    private var progressDialog: ProgressDialogMove? = null
    private var permissionDialog: PermissionsTipDialogMove? = null
    private var shareDialog: ShareDialogMove? = null
    override fun setLayoutId(): Int {
        return R.layout.dd_activity_scan_complate
    }

    override fun initView(savedInstanceState: Bundle?) {


        MoveStatusBarUtil.setPaddingSmart(this, rl_top)

        iv_back.setImageResource(R.mipmap.ic_home_back)
        iv_back.setOnClickListener { finish() }
        // The click handler at tv_right compares against this text to choose a branch.
        tv_right.text = "批量"
        ry_photo.adapter = mAdapter


        // Reads the "photos" Parcelable and the record id. A missing "id" leaves fileId at 0.
        if (intent != null) {
            photos = intent.getParcelableExtra("photos")
            fileId = intent.getIntExtra("id", 0)
        }
        // If photos is null, level stays 0 and the title and list stay empty.
        photos.let {
            if (it != null) {
                level = it.level
                tv_title.text = it.title
                // The adapter gets data only when there is at least one page.
                if (it.paths != null && it.paths?.size!! > 0) {
                    mAdapter.setNewInstance(it.paths)
                }
            }
        }


        // The current label decides what a tap does. While it reads "批量" the tap enters batch
        // mode, and after that it reads "全选" and the tap selects every page.
        tv_right.setOnClickListener {
            val rightText = tv_right.text.toString().trim()
            if (rightText == "批量") {
                //批量

                ry_photo_choose.visibility = View.VISIBLE
                rly_photo.visibility = View.GONE
                tv_left.text = "取消"
                tv_left.visibility = View.VISIBLE
                iv_back.visibility = View.GONE

                // The count starts at zero because paths is rebuilt below with nothing chosen.
                tv_title.text = "已选择" + 0 + "项"
                tv_right.text = "全选"
                ly_buttom.visibility = View.GONE
                tv_delete.visibility = View.VISIBLE
                ry_photo_choose.adapter = adapter
                isSelectorNumber = 0
                // A new list is built on each entry, so choices from an earlier batch session are
                // dropped.
                paths = mutableListOf<MovePhotoAlbumBean>()
                photos!!.paths?.let { p ->

                    for (i in p.indices) {
                        val bean = MovePhotoAlbumBean()
                        bean.setPath(p[i])
                        bean.setChoose(false)
                        bean.setShowChoose(false)
                        paths.add(bean)
                    }


                }

                // The handler reads paths[i].isChoose after calling updateItems(i), so the count
                // stays right only if updateItems flips the choose flag of that same bean.
                adapter.setNewInstance(paths)

                adapter.setOnItemChildClickListener { madapter, view, i ->
                    if (view.id == R.id.iv_choose_state) {
                        adapter.updateItems(i)
                        if (paths[i].isChoose) {
                            isSelectorNumber += 1
                        } else {
                            isSelectorNumber -= 1
                        }
                        tv_title.text = "已选择图片" + isSelectorNumber + "张"
                    }

                }

            } else {
                // Select-all makes the count equal paths.size, which sends the delete handler to
                // its whole-entry branch. For example, with 3 pages the count becomes 3, which
                // equals 3.
                isSelectorNumber = paths.size
                tv_title.text = "已选择" + isSelectorNumber + "项"
                adapter.updateAllItems(true)
            }
        }

        // Cancel returns to the normal view without changing any data.
        tv_left.setOnClickListener { showOld() }

        MoveRxUtils.doubleClick(tv_delete, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                photos?.let {
                    // Whole-entry deletion happens only when the number of chosen pages equals the
                    // page count, whether the user reached it with select-all or by choosing each
                    // page.
                    if (isSelectorNumber == paths.size) {
                        //删除整包
                        if (level == 0 && fileDaoBean.creatTime != null && fileDaoBean.creatTime!! == photos!!.creatTime) {

                            //删除整包
                            mViewModel.deleteFile(fileDaoBean, "delete_all")
                            // At level 0, the record is deleted only when its creatTime matches
                            // the Photo's. The "delete_all" status then sets the refresh flag and
                            // closes the screen.
                            mViewModel.status.observe(this@MoveScanComplateActivity, Observer {
                                if (it == "delete_all") {//删除整包
                                    MoveMmkvUtil.set("isrefresh", true)
                                    finish()
                                }
                            })

                        } else if (level == 1) {
                            // At level 1, the child is removed from childDatas, and the top record
                            // is saved with the shortened list under "delete_iamge", which closes
                            // the screen.
                            if (childDatas.size > childPositon) {
                                //二级删除整包
                                childDatas.removeAt(childPositon)

                                val gson = Gson()
                                val json = gson.toJson(childDatas)
                                fileDaoBean.fileDaoBeans = json

                                mViewModel.updateFile(fileDaoBean, "delete_iamge")
                                mViewModel.status.observe(this@MoveScanComplateActivity, Observer {
                                    if (it == "delete_iamge") {//删除图片
                                        MoveMmkvUtil.set("isrefresh", true)
                                        finish()

                                    }
                                })
                            }
                        } else if (level == 2) {

                            // At level 2, the grandchild is removed. Its parent's list and then
                            // the top-level list are re-serialized before the save.
                            if (childTwoDatas.size > childTwoPositon) {
                                val gson = Gson()
                                childTwoDatas.removeAt(childTwoPositon)

                                val newJson = gson.toJson(childTwoDatas)
                                childDatas[childPositon].fileDaoBeans = newJson

                                val json = gson.toJson(childDatas)
                                fileDaoBean.fileDaoBeans = json

                                mViewModel.updateFile(fileDaoBean, "delete_iamge")
                                mViewModel.status.observe(this@MoveScanComplateActivity, Observer {
                                    if (it == "delete_iamge") {//删除图片
                                        MoveMmkvUtil.set("isrefresh", true)
                                        finish()

                                    }
                                })
                            }

                        }
                    } else {//更新图片


                        // Partial delete decodes the stored JSON path list, removes the chosen
                        // pages from both it and photos.paths, and saves it again. When the stored
                        // list is empty, nothing is removed, but the save below still runs.
                        if (level == 0) {
                            //单个图片处理图片
                            if (!fileDaoBean.images.isNullOrEmpty()) {
                                // The TypeToken carries the generic type, so Gson builds a list of
                                // strings rather than a raw list.
                                val type: Type? = object : TypeToken<List<String>>() {}.type
                                val gson = Gson()
                                val imagePaths: MutableList<String> = gson.fromJson(fileDaoBean.images, type) as MutableList<String>
                                // Pages are visited from last to first, so each removeAt(i) shifts
                                // only indexes already visited, and paths[i] still refers to
                                // photos.paths[i]. For example, with pages [a,b,c] and b chosen,
                                // i=2 is skipped, i=1 removes b from both lists leaving [a,c], and
                                // i=0 is then checked.
                                for (i in it.paths!!.indices.reversed()) {
                                    if (paths[i].isChoose) {
                                        for (j in imagePaths.indices.reversed()) {
                                            if (paths[i].path!! == imagePaths[j]) {
                                                imagePaths.removeAt(j)
                                                it.paths!!.removeAt(i)

                                            }
                                        }
                                    }

                                }

                                val json = gson.toJson(imagePaths)


                                fileDaoBean.images = json

                            }
                        } else if (level == 1) {
                            // The same removal at level 1 runs on the matched child's images, and
                            // childDatas is re-serialized into the top record.
                            if (childDatas.size > childPositon) {
                                if (!childDatas[childPositon].images.isNullOrEmpty()) {
                                    val type: Type? = object : TypeToken<List<String>>() {}.type
                                    val gson = Gson()
                                    val imagePaths: MutableList<String> = gson.fromJson(childDatas[childPositon].images, type) as MutableList<String>
                                    for (i in it.paths!!.indices.reversed()) {
                                        if (paths[i].isChoose) {
                                            for (j in imagePaths.indices.reversed()) {
                                                if (paths[i].path!! == imagePaths[j]) {
                                                    imagePaths.removeAt(j)
                                                    it.paths!!.removeAt(i)
                                                }
                                            }
                                        }

                                    }

                                    val json = gson.toJson(imagePaths)


                                    childDatas[childPositon].images = json

                                    val newJson = gson.toJson(childDatas)


                                    fileDaoBean.fileDaoBeans = newJson
                                }
                            }
                        } else if (level == 2) {
                            // At level 2, the grandchild's images are trimmed, and then both
                            // enclosing lists are re-serialized.
                            if (childTwoDatas.size > childTwoPositon) {
                                if (!childTwoDatas[childTwoPositon].images.isNullOrEmpty()) {
                                    val type: Type? = object : TypeToken<List<String>>() {}.type
                                    val gson = Gson()
                                    val imagePaths: MutableList<String> = gson.fromJson(childTwoDatas[childTwoPositon].images, type) as MutableList<String>
                                    for (i in it.paths!!.indices.reversed()) {
                                        if (paths[i].isChoose) {
                                            for (j in imagePaths.indices.reversed()) {
                                                if (paths[i].path!! == imagePaths[j]) {
                                                    imagePaths.removeAt(j)
                                                    it.paths!!.removeAt(i)
                                                }
                                            }
                                        }

                                    }

                                    val json = gson.toJson(imagePaths)


                                    childTwoDatas[childTwoPositon].images = json

                                    val json2 = gson.toJson(childTwoDatas)

                                    childDatas[childPositon].fileDaoBeans = json2


                                    val json3 = gson.toJson(childDatas)

                                    fileDaoBean.fileDaoBeans = json3

                                }
                            }
                        }

                        // One save covers every level of partial delete. On its status the screen
                        // returns to the normal view, and mAdapter redraws photos.paths, which is
                        // already trimmed.
                        mViewModel.updateFile(fileDaoBean, "delete_iamge")
                        mViewModel.status.observe(this@MoveScanComplateActivity, Observer {
                            if (it == "delete_iamge") {//删除图片
                                MoveMmkvUtil.set("isrefresh", true)

                                showOld()
                                mAdapter.notifyDataSetChanged()

                            }
                        })
                    }
                }
            }
        })

        // Opens the preview screen in edit mode with the pages, contentType and cardType. Request
        // code 1008 with result 1009 is handled in onActivityResult and replaces the page list.
        MoveRxUtils.doubleClick(tv_edit, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                startActivityForResult(
                    Intent(
                        this@MoveScanComplateActivity,
                        MovePhotoPreviewActivity::class.java
                    ).putExtra("photos", photos).putExtra("contentType", contentType).putExtra("cardType", cardType).putExtra("isEdit", true),
                    1008
                )
            }

        })

        MoveRxUtils.doubleClick(tv_add, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                // Pages are capped at 20, and the camera is told how many slots remain. For
                // example, 17 pages pass 3.
                if (photos!!.paths!!.size < 20) {
                    startActivityForResult(Intent(this@MoveScanComplateActivity, MoveCameraNewActivity::class.java).putExtra("contentType", contentType).putExtra("isagin", 2).putExtra(
                        "isSelectorqNumber",
                        20 - photos!!.paths!!.size
                    ).putExtra("cardType", cardType), 600)
                } else {
                    MoveToastUtils.showShort( "当前已有20张图片，不可继续添加")
                }
            }

        })

        // A new share dialog is made on each tap. Its save type maps to actions: 0 and 1 become
        // export types 1 and 2, 2 opens the pages in another app, and 3 renames the document using
        // content.
        MoveRxUtils.doubleClick(tv_share, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {

                val title = photos!!.title
                shareDialog = ShareDialogMove(this@MoveScanComplateActivity, title)
                shareDialog!!.showDialog(supportFragmentManager)
                shareDialog!!.setOnSelectSaveListener(object :ShareDialogMove.OnSelectSaveListener{

                    override fun save(type: Int, content: String) {
                        if (type == 0) {//保存PDF
                            checkAndRequestPermission(1)
                        } else if (type == 1) {//保存图片
                            checkAndRequestPermission(2)

                        } else if (type == 2) {//第三方工具打开
                            // One page is passed as a single File, and more pages are passed as a
                            // list.
                            if (photos!!.paths!!.size == 1) {
                                val file = photos!!.paths!![0]
                                MoveShareFileScan.openFileByApp(this@MoveScanComplateActivity, File(file))

                            } else {
                                val fileList: MutableList<File> = ArrayList()

                                for (i in 0 until photos!!.paths!!.size) {
                                    fileList.add(File(photos!!.paths!![i]))
                                }
                                MoveShareFileScan.openFileByApp(this@MoveScanComplateActivity, fileList)
                            }
                        } else if (type == 3) {//重命名
                            updateNameDao(content)
                        }
                    }
                })
            }

        })

    }

    /**
     * Shows progress and queries the record by fileId. A null result means the record is gone, so
     * the screen shows a toast and closes.
     */
    override fun initData() {
        showProgressDialog()
        mViewModel.queryFile(fileId)
        mViewModel.fileBean.observe(this, Observer {
            if (it != null) {
                fileDaoBean = it

                // At level 0, the top record itself is the document. Its type must be non-null
                // because of the !!.
                if (level == 0) {
                    contentType = fileDaoBean.type!!
                    cardType = fileDaoBean.cardType
                }else  if (level == 1) {//二级列表
                    // At level 1, the child whose creatTime equals the Photo's is matched. If none
                    // matches, childPositon keeps its current value, which starts at 0, and
                    // contentType and cardType are left as they were.
                    val listType: Type? = object : TypeToken<List<FileDaoBean>>() {}.type
                    val gson = Gson()
                    childDatas = if (!fileDaoBean.fileDaoBeans.isNullOrEmpty()){
                        gson.fromJson(fileDaoBean?.fileDaoBeans, listType)
                    }else{
                        mutableListOf()
                    }

                    if (childDatas.size > 0) {
                        for (i in 0 until childDatas.size) {
                            if (childDatas[i].creatTime != null) {
                                if (childDatas[i].creatTime!! == photos!!.creatTime) {
                                    childPositon = i
                                    contentType = childDatas[i].type!!
                                    cardType = childDatas[i].cardType
                                    break
                                }
                            }
                        }
                    }

                } else if (level == 2) {

                    val gson = Gson()
                    val listType: Type? = object : TypeToken<List<FileDaoBean>>() {}.type
                    childDatas = if (!fileDaoBean.fileDaoBeans.isNullOrEmpty()){
                        gson.fromJson(fileDaoBean?.fileDaoBeans, listType)
                    }else{
                        mutableListOf()
                    }
                    // Every child's sublist is searched, childTwoDatas being replaced by each
                    // child's list in turn. A match sets both positions and ends the search, so
                    // childTwoDatas stays the list of the child that holds the document.
                    if (childDatas.size > 0) {
                        search@ for (i in 0 until childDatas.size) {
                            val firestList = childDatas[i].fileDaoBeans
                            if (!firestList.isNullOrEmpty()){
                                childTwoDatas = gson.fromJson<MutableList<FileDaoBean>>(childDatas[i].fileDaoBeans, listType)
                            }

                            if (childTwoDatas.size > 0) {
                                for (p in 0 until childTwoDatas.size) {
                                    if (childTwoDatas[p].creatTime != null) {
                                        if (childTwoDatas[p].creatTime!! == photos!!.creatTime) {
                                            childPositon = i
                                            childTwoPositon = p
                                            contentType = childTwoDatas[p].type!!
                                            cardType = childTwoDatas[p].cardType
                                            break@search
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


                // Runs after contentType and cardType are set from the matched record, because
                // isAdd depends on both.
                if (isAdd()){
                    tv_add.visibility = View.VISIBLE
                }else{
                    tv_add.visibility = View.GONE
                }

                progressDialog?.dismiss()
            } else {
                progressDialog?.dismiss()
                MoveToastUtils.showShort( "当前文件已被删除")
                finish()
            }
        })

    }

    /**
     * Overwritten in initData from the matched record and passed to the camera and preview
     * screens.
     */
    private var contentType = 0//0:文档;1:卡证

    /**
     * Index into childDatas. It stays 0 when initData finds no match.
     */
    private var childPositon = 0
    private var childTwoPositon = 0

    override fun startObserve() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // The camera returns result 601 for request 600 with the new pages, which are appended
            // to photos.paths. A copy of the full list is then saved, and the add button is hidden
            // when the count reaches exactly 20. For example, 17 pages plus 3 new ones make 20.
            if (requestCode == 600 && resultCode == 601) {
                if (data != null) {
                    val photo: Photo =
                        data.getParcelableExtra<Parcelable>("photos") as Photo
                    photos!!.paths!!.addAll(photo.paths!!)

                    mAdapter.notifyDataSetChanged()

                    //添加图片
                    photos?.let {
                        showProgressDialog()
                        // mList holds the same path strings in a separate list, which
                        // updateDaoImage serializes.
                        val mList = mutableListOf<String>()
                        for (i in it.paths!!.indices) {
                            mList.add(it.paths!![i])
                        }
                        updateDaoImage(mList)

                        if (mList.size == 20) {
                            tv_add.visibility = View.GONE

                        }

                    }

                }
            }
            // The preview returns result 1009 for request 1008 with the edited pages, which
            // replace the old list entirely.
            if (requestCode == 1008 && resultCode == 1009) {
                if (data != null) {
                    val photo: Photo =
                        data.getParcelableExtra<Parcelable>("photos") as Photo
                    // A new list is made, so the adapter is given a new instance rather than just
                    // a redraw.
                    photos!!.paths = mutableListOf()
                    photos!!.paths!!.addAll(photo.paths!!)

                    mAdapter.setNewInstance(photos!!.paths)

                    //添加图片
                    photos?.let {
                        showProgressDialog()
                        val mList = mutableListOf<String>()
                        for (i in it.paths!!.indices) {
                            mList.add(it.paths!![i])
                        }
                        updateDaoImage(mList)

                    }


                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Koin supplies the view model for this activity.
     */
    override fun initVM(): MoveCameraViewModel {
        return getViewModel<MoveCameraViewModel>()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Both storage permissions are requested for export. requestEachCombined emits one result
     * for both together.
     */
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

}
