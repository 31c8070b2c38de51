/*
 * Lets the user pick images from the device's media store and returns one copied file to the
 * caller. initView asks for storage permissions; once they are granted, getSystemPhotoList fills
 * paths with existing jpg, png, jpeg and bmp files and hands them to the adapter. Taps on an
 * item's choose icon toggle it, while isSelectorNumber tracks the count against numberTip. The
 * next-step button copies each chosen file into the app's save location and ends with result 701,
 * carrying the path of the copy that completes the count.
 */
package com.dormevo.scan.move.ui.translate

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentResolver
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
import com.gyf.immersionbar.ImmersionBar
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dormevo.scan.move.R
import com.dormevo.scan.move.adapter.MoveChoosePictureAdapter
import com.dormevo.scan.move.bean.MovePhotoAlbumBean
import com.dormevo.scan.move.dialog.PermissionsTipDialogMove
import com.dormevo.scan.move.ui.base.MoveBaseActivity
import com.dormevo.scan.move.util.MoveFileUtilSup
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.util.MoveToastUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class MovePhotoAlbumActivity : MoveBaseActivity() {
    /**
     * Number of currently chosen items. It is raised or lowered after each toggle, compared with
     * numberTip, and in showProgress compared with the number of copies made.
     */
    private var isSelectorNumber: Int = 0
    private var zmPermissionsDialog: PermissionsTipDialogMove? = null
    private var paths: MutableList<MovePhotoAlbumBean> = mutableListOf()
    private val mAdapter: MoveChoosePictureAdapter by lazy {
        MoveChoosePictureAdapter(this)
    }
    private var photos: MutableList<String> = mutableListOf()
    /**
     * Upper limit on chosen items; initView lowers it to 1 before the click listener is set.
     */
    private var numberTip = 20

    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    )


    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        var permissionRequester = RxPermissions(this)
        // requestEach emits once per permission, so this callback can run once for each of the two
        // permissions.
        permissionRequester.requestEach(*storagePermissions)
            .subscribe { permission ->
                when {
                    permission.granted -> getSystemPhotoList(this)

                    permission.shouldShowRequestPermissionRationale -> {
                        // Type 1 (a rationale may still be shown) asks again on confirm; type 2
                        // (denied without a rationale) opens the app's system settings page
                        // instead.
                        showPermissionDialog(1)
                    }
                    else -> {
                        showPermissionDialog(2)
                    }
                }
            }
    }

    private fun showPermissionDialog(permissionType: Int) {
        // The dialog object is reused, but its listener is replaced on every call, so the current
        // type decides the action.
        if (zmPermissionsDialog == null) {
            zmPermissionsDialog = PermissionsTipDialogMove(this@MovePhotoAlbumActivity)
        }
        zmPermissionsDialog?.setOnSelectButtonListener(object :
            PermissionsTipDialogMove.OnSelectQuitListener {
            override fun sure() {
                if (permissionType == 1) {
                    checkAndRequestPermission()
                } else {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
            }

        })
        zmPermissionsDialog?.show()
    }

    @SuppressLint("SuspiciousIndentation")
    private fun showProgress() {
        // Each copy is named by the current millisecond and its index, so two copies within the
        // same millisecond keep their own files.
        photos = mutableListOf()
        // Chosen entries are copied in list order, and the copy that brings photos up to
        // isSelectorNumber is the one returned. With two chosen items at indexes 3 and 7, the copy
        // from index 7 is passed to toPreview.
        for (index in paths.indices) {
            if (paths[index].isChoose()) {
                if (!paths[index].getPath().isNullOrEmpty() && File(paths[index].getPath()).exists()) {
                    val saveFile = MoveFileUtilSup.getSaveFile(
                        this,
                        System.currentTimeMillis().toString() + "_" + index + ".jpg"
                    )
                    // A failed copy is skipped like a missing file, so its path is never returned.
                    if (copySdcardFile(paths[index].getPath(), saveFile.absolutePath) != 0) continue
                    photos.add(saveFile.absolutePath)
                    if (photos.size == isSelectorNumber) {
                        toPreview(saveFile.absolutePath)
                    }
                }
            }
        }
    }

    private fun toPreview(path: String) {
        val intent = Intent()
        intent.putExtra("photos", path)
        // Result code 701 with a single path string under the extra photos; the activity closes
        // afterwards.
        setResult(701, intent)
        finish()
    }


    /**
     * Copies in 1024-byte chunks and returns 0 on success, or -1 if any step throws.
     */
    fun copySdcardFile(fromFile: String?, toFile: String?): Int {
        try {
            val input = FileInputStream(fromFile)
            val output = FileOutputStream(toFile)
            val buffer = ByteArray(1024)
            var count: Int
            // read returns -1 at the end of the file, which ends the loop.
            while (input.read(buffer).also { count = it } > 0) {
                output.write(buffer, 0, count) //将内容写到新文件当中
            }
            input.close()
            output.close()
        } catch (ex: Exception) {
            return -1
        }
        return 0
    }

    fun getSystemPhotoList(context: Context) {
        // Cleared first, so a repeated call, such as one per granted permission, replaces the list
        // instead of adding duplicates.
        paths.clear()
        val contentUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val contentResolver: ContentResolver = context.contentResolver
        // A null projection, selection and sort order fetch every column of every external image
        // row, in the provider's default order.
        val cursor = contentResolver.query(contentUri, null, null, null, null)

        // SDK is parsed from the version string and is always at least 14 here. So a null or empty
        // cursor falls through to an empty list.
        if (cursor == null || cursor.count <= 0) {
            try {
                if (Build.VERSION.SDK.toInt() < 14) {
                    cursor?.close()
                    return
                }
            } catch (e: Exception) {
            }
        }
        while (cursor != null && cursor.moveToNext()) {
            //获取图片的路径

            val path: String =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))

            // Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the whole
            // path is used, which matches none of the extensions. For /a/IMG_1.JPG the extension
            // is JPG, lowercased to jpg.
            val extension: String = path.substring(path.lastIndexOf(".") + 1, path.length)
            val lowerCase = extension.lowercase()
            if (lowerCase == "jpg" || lowerCase == "png" || lowerCase == "jpeg" || lowerCase == "bmp") {
                // Rows whose file is gone from disk are left out.
                if (File(path).exists()) {
                    val movePhotoAlbumBean = MovePhotoAlbumBean()
                    movePhotoAlbumBean.setPath(path)
                    paths.add(movePhotoAlbumBean)
                }
            }


        }

        try {
            cursor?.close()
        } catch (e: Exception) {
        }
        // The adapter is attached here, after the query, and is given the same paths list that the
        // click handler indexes into.
        findViewById<RecyclerView>(R.id.rv_photo_album).adapter = mAdapter
        mAdapter.setNewInstance(paths)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        numberTip = 1
        MoveStatusBarUtil.setPaddingSmart(this, findViewById(R.id.ly_top_title))

        val statusBar = ImmersionBar.with(this)
        statusBar.statusBarDarkFont(false)
        statusBar.init()
        checkAndRequestPermission()
        mAdapter.setOnItemChildClickListener { _, view, i ->
            if (view.id == R.id.iv_choose_state) {
                // At the limit, tapping an unchosen item only shows a toast. Unchoosing is still
                // allowed, so the count stays between 0 and numberTip.
                if (isSelectorNumber == numberTip && !paths[i].isChoose()) {
                    MoveToastUtils.showShort("最多支持选择${numberTip}张")
                } else {
                    mAdapter.updateItems(i)
                    // The choose state is read after updateItems, so the count moves in the same
                    // direction as the toggle.
                    if (paths[i].isChoose()) {
                        isSelectorNumber++
                    } else {
                        isSelectorNumber--
                    }
                }
                findViewById<TextView>(R.id.tv_selector_number).text =
                    "已选择图片${isSelectorNumber}张"
            }
        }
        MoveRxUtils.doubleClick(findViewById(R.id.tv_next_step), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                // Nothing is copied while no item is chosen.
                if (isSelectorNumber > 0) {
                    showProgress()
                } else {
                    MoveToastUtils.showShort("请选择图片")
                }
            }

        })
    }

    override fun initData() {
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_photo_album
    }
}
