/*
 * Lists image files found through the MediaStore and hands the tapped one to
 * MoveFormatConversionActivity. initView sets up the list and starts the storage permission
 * request. Each granted permission runs getSystemPhotoList, which rebuilds paths from a MediaStore
 * cursor and binds it to mAdapter. A denied permission opens PermissionsTipDialogMove instead. The
 * paths list is shared between loading and the click handler, so a click position indexes the same
 * entries the adapter shows; choosing one wraps its path in a Photo, passes its format and name,
 * and finishes this screen.
 */
package com.dormevo.scan.move.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import com.dormevo.scan.move.R
import com.dormevo.scan.move.adapter.MovePhotoFormatAdapter
import com.dormevo.scan.move.bean.MovePhotoAlbumBean
import com.dormevo.scan.move.dao.Photo
import com.dormevo.scan.move.dialog.PermissionsTipDialogMove
import com.dormevo.scan.move.ui.base.MoveBaseActivity
import com.dormevo.scan.move.util.MoveDateUtils
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.MoveStatusBarUtil

import java.io.File

class MovePhotoFormatListActivity : MoveBaseActivity() {

    /**
     * Created on the first denial and reused after that; see showPermissionDialog.
     */
    var permissionsDialog: PermissionsTipDialogMove? = null
    /**
     * Filled by getSystemPhotoList and handed to the adapter, so positions from item clicks index
     * straight into it.
     */
    var paths: MutableList<MovePhotoAlbumBean> = ArrayList()
    private val mAdapter by lazy {
        MovePhotoFormatAdapter(this)
    }

    /**
     * Both storage permissions are requested together, and each one reports its own result in
     * checkAndRequestPermission.
     */
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        val requester = RxPermissions(this)
        // requestEach emits one Permission per requested permission, so this block runs once for
        // each of the two entries, and each grant reloads the list from scratch.
        requester.requestEach(* storagePermissions)
            .subscribe { permission: Permission ->
                if (permission.granted) {
                    getSystemPhotoList(this)
                } else {
                    // If a rationale can still be shown, type 1 simply asks again; otherwise the
                    // system prompt may no longer appear, and type 2 sends the user to the
                    // settings page.
                    if (permission.shouldShowRequestPermissionRationale) {
                        showPermissionDialog(1)
                    } else {
                        showPermissionDialog(2)
                    }
                }
            }
    }

    private fun showPermissionDialog(type: Int) {
        // The dialog is built once and cached in permissionsDialog, but its listener is replaced
        // on every call, so the type of the latest denial decides what the button does.
        val mPermissionsDialog = permissionsDialog ?: PermissionsTipDialogMove(this)
            .also { permissionsDialog = it }
        mPermissionsDialog.setOnSelectButtonListener(object : PermissionsTipDialogMove.OnSelectQuitListener{
            override fun sure() {
                if (type==1) {
                    checkAndRequestPermission()
                } else {
                    // Opens this app's system details page, where the user can grant the
                    // permission by hand.
                    val packageURI: Uri = Uri.fromParts("package", packageName, null)
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(packageURI)

                    startActivity(intent)
                }
            }
        })
        mPermissionsDialog.show()
    }

    private fun toPreview(position:Int) {
        // initView sets this flag to true, and choosing a photo clears it before leaving.
        MoveMmkvUtil.set("isFirst",false)
        val photos: MutableList<String> = ArrayList()
        photos.add(paths[position].path)
        val nowTime = System.currentTimeMillis()
        // The Photo holds only the chosen path, a title made of the fixed prefix plus the current
        // time, an empty field, zero and the same timestamp.
        val photo = Photo(
            photos, "格式转换", "格式转换" + MoveDateUtils.convertMsToDate(
                nowTime
            ), "", 0, nowTime
        )

        val intent = Intent(this@MovePhotoFormatListActivity, MoveFormatConversionActivity::class.java)
        intent.putExtra("photos", photo)
        intent.putExtra("format", paths[position].format)
        intent.putExtra("name", paths[position].name)
        startActivity(intent)
        // Finishing here means going back from the conversion screen skips this list.
        finish()
    }

    /**
     * Clears and refills paths from every MediaStore image row. It keeps only paths whose
     * extension is jpg, jpeg, png or bmp in any case and whose file is present on disk, then binds
     * the result.
     */
    fun getSystemPhotoList(context: Context) {
        paths?.clear()

        val mImageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver: ContentResolver = context.contentResolver
        // A null projection returns all columns, but only the DATA column, the file path, is read
        // below.
        val cursor: Cursor? =
            contentResolver.query(mImageUri, null, null, null, null)
        // The early return only happens below API 14; on newer devices a null cursor lists
        // nothing.
        if (cursor == null || cursor.count <= 0) {
            try {
                if (Build.VERSION.SDK.toInt() < 14) {
                    cursor?.close()
                    return
                }
            } catch (e: java.lang.Exception) {
            }
        }
        while (cursor != null && cursor.moveToNext()) {
            val path: String =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // Only keep common image formats
            val extension = path.substring(path.lastIndexOf(".") + 1, path.length).lowercase()
            if (extension != "jpg" && extension != "png" && extension != "jpeg" && extension != "bmp") continue
            val file = File(path)
            // Rows whose file is not present on disk are skipped.
            if (file.exists()) {
                val albumBean = MovePhotoAlbumBean()
                albumBean.path = path
                albumBean.name = file.name
                if (file.name.indexOf(".") != -1) {
                    // Format is everything after the last dot of the file name, e.g.
                    // "photo.edit.png" gives "png".
                    albumBean.format = file.name.substring(file.name.lastIndexOf(".") + 1, file.name.length)
                } else {
                    albumBean.format = ""
                }
                paths?.add(albumBean)
            }
        }
        try {
            // The cursor is closed once the list is read.
            cursor?.close()
        } catch (e: java.lang.Exception) {
        }
        // The adapter is attached on every load and given the same paths list object.
        val rvPhotoAlbum = findViewById<RecyclerView>(R.id.rv_photo_album)
        rvPhotoAlbum.adapter=mAdapter
        mAdapter.setNewInstance(paths)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_photo_album
    }

    override fun initView(savedInstanceState: Bundle?) {
        MoveMmkvUtil.set("isFirst",true)
        this.findViewById<RecyclerView>(R.id.rv_photo_album)
            .setBackgroundColor(resources.getColor(R.color.color_FFFFFF))

        val lyTopTile = this.findViewById<View>(R.id.ly_top_title)
        MoveStatusBarUtil.setPaddingSmart(this, lyTopTile)

        val ivBack = this.findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener {
            this.finish()
        }
        val lyButtom = this.findViewById<LinearLayout>(R.id.ly_buttom)
        // The bottom bar of the shared layout is hidden on this screen.
        lyButtom.visibility = View.GONE
        val rvPhotoAlbum = this.findViewById<RecyclerView>(R.id.rv_photo_album)
        rvPhotoAlbum.layoutManager = LinearLayoutManager(this)

        // The list is loaded only through the permission result, never in initData.
        checkAndRequestPermission()

        mAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                toPreview(position)
            }
        })
    }

    override fun initData() {

    }
}
