/*
 * Lists the device's stored images, lets the user pick some, copies the picks into app storage and
 * hands them back to the caller as a Photo result. initView reads the launch extras that set the
 * pick limit, then asks for storage permissions. A grant loads the image list into paths and binds
 * it to the adapter. Item clicks flip each entry's isChoose flag and keep isSelectorNumber in
 * step. The next-step button runs showProgress, which copies the chosen files into photos and then
 * calls toPreview to set the result and finish.
 */
package com.dormevo.scan.move.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dormevo.scan.move.R
import com.dormevo.scan.move.adapter.MoveCameraChoosePictureAdapter
import com.dormevo.scan.move.bean.MovePhotoAlbumBean
import com.dormevo.scan.move.dao.Photo
import com.dormevo.scan.move.dialog.PermissionsTipDialogMove
import com.dormevo.scan.move.dialog.ProgressDialogMove
import com.dormevo.scan.move.ext.copySdcardFile
import com.dormevo.scan.move.ui.base.MoveBaseActivity
import com.dormevo.scan.move.ui.zsscan.MoveFileUtilSup
import com.dormevo.scan.move.util.MoveDateUtils
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.util.MoveToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File

class MovePhotoAlbumActivity : MoveBaseActivity() {

    /**
     * Created on first need and then reused; each showPermissionDialog call replaces its listener,
     * so the button acts on the latest type.
     */
    private var zmPermissionsDialog: PermissionsTipDialogMove? = null
    private var dialog: ProgressDialogMove? = null
    /**
     * Images found by getSystemPhotoList; the adapter shows them, and the click handler and copy
     * loop read each entry's isChoose flag.
     */
    private var paths: MutableList<MovePhotoAlbumBean> = mutableListOf()

    private val mAdapter: MoveCameraChoosePictureAdapter by lazy {
        MoveCameraChoosePictureAdapter(this@MovePhotoAlbumActivity)
    }

    /**
     * Kept by the click handler and passed to the progress dialog as the total.
     */
    private var isSelectorNumber = 0//选中图片数
    /**
     * Absolute paths of the copies; emptied at the start of each copy run.
     */
    private var photos = mutableListOf<String>()

    private var contentType = 0 // 扫描类型，决定标题与选择方式


    private var isSelectorqNumber = 0//用于二次进入相册
    /**
     * Pick limit for multi-select: 20 by default, 2 for the paired card types, or
     * isSelectorqNumber on re-entry.
     */
    private var numberTip = 20
    private var cardType: String? = null
    private var isLoad = false
    private var isagin = 0// 1=再次进入相册

    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // requestEach emits one result per permission, so with both granted getSystemPhotoList
        // runs twice; its paths.clear() keeps the list from doubling.
        val rxPermission = RxPermissions(this)
        rxPermission.requestEach(*storagePermissions).subscribe { permission ->
            if (permission.granted) {
                getSystemPhotoList(this)
            } else if (permission.shouldShowRequestPermissionRationale) {
                showPermissionDialog(1)
            } else {
                showPermissionDialog(2)
            }
        }
    }

    /**
     * Type 1 asks for the permissions again; any other type opens this app's system settings page.
     */
    private fun showPermissionDialog(type: Int) {
        if (zmPermissionsDialog == null) {
            zmPermissionsDialog = PermissionsTipDialogMove(this)
        }
        zmPermissionsDialog!!.setOnSelectButtonListener(object : PermissionsTipDialogMove.OnSelectQuitListener {
            override fun sure() {
                if (type == 1) {
                    checkAndRequestPermission()
                } else {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", this@MovePhotoAlbumActivity.packageName, null)
                    this@MovePhotoAlbumActivity.startActivity(intent)
                }
            }
        })
        zmPermissionsDialog!!.show()
    }

    @SuppressLint("SuspiciousIndentation")
    private fun showProgress() {
        photos = mutableListOf()
        // The progress dialog is built once and reused across runs.
        val progress = dialog ?: ProgressDialogMove(this).also { dialog = it }
        progress.showDialog(supportFragmentManager)
        updateProgress(0)
        var record = 0
        // Selected pictures whose file is gone are not copied, so only the others are counted.
        val chosen = paths.count { it.isChoose && File(it.path ?: "").exists() }
        // Copies run one after another on the calling thread, while updateProgress posts each
        // count through runOnUiThread.
        for (position in paths.indices)
            if (paths[position].isChoose) {
                // An empty or null path is skipped here; File("") does not exist, so such entries
                // are also left out of chosen.
                if (paths[position].path.isNullOrEmpty())
                    continue
                if (File(paths[position].path!!).exists()) {
                    // Each copy is named from the current milliseconds and its position, so picks
                    // copied within one millisecond keep their own files.
                    val file = MoveFileUtilSup.getSaveFile(this, "${System.currentTimeMillis()}_$position.jpg")
                    paths[position].path!!.copySdcardFile(file.absolutePath)
                   photos.add(file.absolutePath)
                    record++;
                    updateProgress(record)
                    // The preview opens once every selected picture that still exists is copied.
                    if (photos.size == chosen) {
                        dialog?.dismiss()
                        toPreview()
                    }
                }
            }
    }

    private fun showView() {
        showProgress()
    }

    /**
     * Maps contentType 0 to 5 to a title and any other value to an empty one, then returns the
     * copies as a Photo under result code 701 with the extra key "photos".
     */
    private fun toPreview() {
        val title = when (contentType) {
            0 -> {
                "文档扫描"
            }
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
            else -> {
                ""
            }
        }

        // The same millisecond value serves as the Photo id and, formatted as a date, as the
        // suffix of its name.
        val id = System.currentTimeMillis()
        val photo = Photo(
            photos,
            title,
            title + MoveDateUtils.convertMsToDate(id),
            cardType ?: "",
            0,
            id
        )
        val intent = Intent()
        intent.putExtra("photos", photo)
        setResult(701, intent)
        finish()
    }

    /**
     * Updates only while the dialog's window is showing, so calls made before or after it is
     * visible do nothing.
     */
    private fun updateProgress(progress: Int) {
        this@MovePhotoAlbumActivity.runOnUiThread {
            dialog?.let {
                if (it.dialog?.isShowing == true) {
                    it.updateProgress(progress, isSelectorNumber)
                }
            }
        }
    }

    /**
     * Queries every column of external images and keeps paths whose extension is jpg, png, jpeg or
     * bmp and whose file still exists.
     */
    fun getSystemPhotoList(context: Context) {
        paths.clear()
        val mCursor = context.contentResolver
            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)
        if (mCursor == null || mCursor.count <= 0) {
            try {
                // An early return happens only when the SDK string parses below 14; a parse
                // failure is swallowed and loading goes on.
                if (Build.VERSION.SDK.toInt() < 14) {
                    mCursor?.close()
                    return
                }
            } catch (e: Exception) {
            }
        }

        var path: String
        while (mCursor!!.moveToNext()) {
            //遍历
            val columnIndex = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            //路径
            path = mCursor.getString(columnIndex)

            // The extension is the text after the last dot, lowercased. For example, "a.b.JPG"
            // gives "jpg".
            var format =
                path.substring(path.lastIndexOf(".") + 1, path.length).lowercase()
            // A path with no dot gives lastIndexOf = -1, so the whole path lowercased is taken as
            // the format, and it matches only if the path is exactly one of these words.
            if (format == "jpg" || format == "png" || format == "jpeg" || format == "bmp") {
                val file = File(path)
                if (file.exists()) {
                    val moveMediaBean = MovePhotoAlbumBean()
                    moveMediaBean.path = path
                    paths.add(moveMediaBean)
                }
            }
        }

        try {
            mCursor.close()
        } catch (e: Exception) {
        }
        // The adapter is attached after every load, once the list is filled.
        findViewById<RecyclerView>(R.id.rv_photo_album).adapter = mAdapter
        mAdapter.setNewInstance(paths)
    }

    override fun initView(bundle: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Extras read here: contentType picks the title and the selection mode, cardType sets the
        // limit, and isagin with isSelectorqNumber covers re-entry.
        intent?.let {
            contentType = it.getIntExtra("contentType", 0)
            isSelectorqNumber = it.getIntExtra("isSelectorqNumber", 0)
            isagin = it.getIntExtra("isagin", 0)
            val cardType: String? = it.getStringExtra("cardType")
            cardType?.let {
                this.cardType = it
                when (it) {
                    "卡证(双拼)" -> numberTip = 2
                    "卡证" -> numberTip = 20
                    "护照" -> numberTip = 20
                    "户口本" -> numberTip = 20
                    "行驶证" -> numberTip = 20
                    "身份证" -> numberTip = 2
                    "银行卡" -> numberTip = 20
                    "驾驶证" -> numberTip = 20
                    "户口本(双拼)" -> numberTip = 2
                    else -> {}
                }
            }
            // Re-entry overrides the cardType limit; for example isagin = 1 with isSelectorqNumber
            // = 3 allows at most 3 picks.
            if (isagin != 0)
                numberTip = isSelectorqNumber
        }

        MoveStatusBarUtil.setPaddingSmart(this, findViewById(R.id.ly_top_title))

        // Image loading starts only after a permission result arrives.
        checkAndRequestPermission()
        //图片选择
        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_choose_state) {
                // Types 3, 4 and 5 use single selection, so the count is set to 1 instead of being
                // counted up.
                if (contentType == 3 || contentType == 4 || contentType == 5) {
                    mAdapter.updateSingleItems(position)
                    isSelectorNumber = 1
                } else {
                    // A full selection blocks only new picks; unchecking a picked image still
                    // passes to the else branch.
                    if (isSelectorNumber == numberTip && !paths[position].isChoose && contentType != 4) {
                        MoveToastUtils.showShort("最多支持选择${numberTip}张")
                    } else {
                        mAdapter.updateItems(position)
                        // The adapter has just flipped the flag, so the count follows the new
                        // state.
                        if (paths[position].isChoose) {
                            isSelectorNumber++
                        } else {
                            isSelectorNumber--
                        }
                    }
                }
                findViewById<TextView>(R.id.tv_selector_number).text =
                    "已选择图片${isSelectorNumber}张"
            }
        }
        MoveRxUtils.doubleClick(
            findViewById<TextView>(R.id.tv_next_step),
            object : MoveRxUtils.OnEvent {
                override fun onEventClick() {
                    // Copying starts only when at least one image is picked and isLoad is false.
                    if (isSelectorNumber > 0) {
                        if (!isLoad) {
                            showView()
                        }
                    }else
                        MoveToastUtils.showShort("请选择图片")
                }
            }
        )
    }

    override fun setLayoutId(): Int {
        return R.layout.dd_activity_photo_album
    }

    override fun initData() {
    }
}
