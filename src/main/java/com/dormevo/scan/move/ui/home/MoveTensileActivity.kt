/*
 * Shows a photo passed in the intent and runs an image-restore request on it, then saves and
 * displays the result. Tapping the right-hand button first compresses the image with Luban, gets a
 * token through OcrUtilSup, and sends the Base64 image to MoveCameraViewModel.stretchRestore.
 * startObserve receives the answer, writes the returned image to a file, and inserts a FileDaoBean
 * for it. Once the insert's id arrives, the screen switches to a finished state, and the same
 * button then renames the saved record.
 */
package com.dormevo.scan.move.ui.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Base64
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dormevo.scan.move.R
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.dao.Photo
import com.dormevo.scan.move.dialog.EditContentDialogMove
import com.dormevo.scan.move.dialog.MoveCommonTipDialog
import com.dormevo.scan.move.dialog.ProgressDialogMove
import com.dormevo.scan.move.ui.base.MoveBaseVMActivity
import com.dormevo.scan.move.ui.zsscan.MoveFileUtilSup
import com.dormevo.scan.move.ui.zsscan.OcrUtilSup
import com.dormevo.scan.move.util.MoveFileUtils
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.vm.MoveCameraViewModel
import com.bumptech.glide.Glide
import com.google.gson.Gson
import org.koin.androidx.viewmodel.ext.android.getViewModel
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.HashMap

/**
 * 图像恢复
 */
class MoveTensileActivity : MoveBaseVMActivity<MoveCameraViewModel>() {
    /**
     * Filled from the "photos" intent extra; its first path is the source image, and its title
     * becomes the saved record's title.
     */
    private var photos: Photo? = null
    private var commonTipDialog: MoveCommonTipDialog? = null
    private var isLoad = false
    /**
     * Set only after the insert's id comes back; rename edits and updates this bean.
     */
    private var photoDaoBean: FileDaoBean? = null
    private var editContentDialog: EditContentDialogMove? = null
    private var progressDialog: ProgressDialogMove? = null

    override fun setLayoutId(): Int = R.layout.activity_tensile

    override fun initData() {

    }

    /**
     * The tip dialog is built once and reused; confirming it closes the activity.
     */
    private fun showTip() {
        if (commonTipDialog == null) {
            commonTipDialog = MoveCommonTipDialog(
                this@MoveTensileActivity,
                "", "图片恢复失败", false
            )
        }
        commonTipDialog!!.show()
        commonTipDialog!!.setConfirmListen(object : MoveCommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }
        })
    }

    override fun startObserve() {
        mViewModel.stretchRestoreData.observe(this, Observer {
            // The progress dialog is closed on every answer, successful or not, before the image
            // check.
            progressDialog?.dismiss()
            // An answer without an image (an error from the service) ends in the failure tip.
            if (it.image.isNullOrEmpty()) return@Observer showTip()
            // The file name is the current time in milliseconds, so each restore writes a new JPEG
            // and never overwrites an older one.
            val file = MoveFileUtilSup.getSaveFile(this, "${System.currentTimeMillis()}.jpg")
            file.writeBytes(Base64.decode(it.image, Base64.DEFAULT))
            val bean = FileDaoBean()
            bean.title = photos!!.title
            bean.creatTime = System.currentTimeMillis()
            // images is stored as a JSON array, here holding exactly one absolute path.
            bean.images = Gson().toJson(listOf(file.absolutePath))
            mViewModel.insertFile(bean, "save_tensile_insert")
            // The finished state waits for the inserted row's id, so the saved bean carries its
            // database id before any rename uses it.
            mViewModel.id.observe(this) { id ->
                bean.id = id.toInt()
                photoDaoBean = bean
                // Sets the "isrefresh" flag in MMKV so other screens can reload their file lists.
                MoveMmkvUtil.set("isrefresh", true)
                toComplate(file.absolutePath)
            }
        })
    }

    override fun initVM(): MoveCameraViewModel = getViewModel<MoveCameraViewModel>()


    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        MoveStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top));
        intent?.let {
            photos = it.getParcelableExtra("photos")
        }
        // The preview loads only when the extra was present; paths must then hold at least one
        // entry.
        photos?.let {
            Glide.with(this).load(photos!!.paths!![0]).into(findViewById<ImageView>(R.id.iv_tensile_content))
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Sets the "isFirst" flag before closing.
            MoveMmkvUtil.set("isFirst", true)
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = "图像恢复"
        findViewById<TextView>(R.id.tv_right).text = "下一步"

        // The button's text works as a mode switch: "下一步" starts the restore, and after toComplate
        // it reads "重命名" and opens the rename dialog instead.
        MoveRxUtils.doubleClick(findViewById<TextView>(R.id.tv_right), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                var text = findViewById<TextView>(R.id.tv_right).text.toString()
                if (text.trim() == "下一步") {
                    if (progressDialog == null) {
                        progressDialog = ProgressDialogMove(this@MoveTensileActivity, 2)
                    }
                    progressDialog!!.showDialog(supportFragmentManager)
                    // Progress starts at step 0 of 2, matching the count of 2 given when the
                    // dialog is built.
                    progressDialog!!.updateProgress(0, 2)
                    startTensile()
                } else {
                    if (findViewById<TextView>(R.id.tv_right).text.toString().trim() == "重命名") {
                        // The rename dialog is built once, using the photo title and the title
                        // currently shown; later taps reuse it.
                        if (editContentDialog == null) {
                            val title = photos!!.title
                            var currentTitle = findViewById<TextView>(R.id.tv_title).text.toString().trim()
                            editContentDialog = EditContentDialogMove(
                                this@MoveTensileActivity, "重命名",
                                currentTitle, title
                            )
                        }
                        editContentDialog!!.setConfirmListen(object :
                            EditContentDialogMove.OnClickListen {
                            override fun onClickConfrim(content: String) {
                                // An empty name is ignored and leaves the record unchanged.
                                if (content.isNotEmpty()) {
                                    // Rename mode is entered only through toComplate, which runs
                                    // after photoDaoBean is assigned.
                                    photoDaoBean!!.title = content
                                    mViewModel.updateFile(photoDaoBean!!, "update_tensile_insert")
                                    // The shared status value is checked for this update's key, so
                                    // results from other operations do not change the title.
                                    mViewModel.status.observe(this@MoveTensileActivity) {
                                        if (it == "update_tensile_insert") {
                                            MoveMmkvUtil.set("isrefresh", true)
                                            findViewById<TextView>(R.id.tv_title).text = content
                                        }
                                    }
                                }
                            }
                        })
                        editContentDialog!!.show()
                    }
                }
            }
        })
    }

    /**
     * Compression runs first; the token request and the upload start only in its onSuccess
     * callback. ignoreBy(100) tells Luban to leave images under 100 KB uncompressed.
     */
    fun startTensile() {
        Luban.with(this)
            .load(photos!!.paths!![0])
            .ignoreBy(100)
            .setCompressListener(object : OnCompressListener {
                override fun onSuccess(file: File) {
                    OcrUtilSup.initOcr(this@MoveTensileActivity, null, object : OcrUtilSup.TokenListener {
                        override fun onResult(token: String?) {
                            try {
                                // The request body is built from the bytes at the photo's first
                                // path, and NO_WRAP keeps the Base64 text on a single line.
                                val base64 = String(
                                    Base64.encode(
                                        MoveFileUtils.readFileByBytes(photos!!.paths!![0]),
                                        Base64.NO_WRAP
                                    )
                                )
                                val map = HashMap<String, String>()
                                map.put("image", base64)
                                // The restore request is sent only when a non-empty token was
                                // returned; otherwise the dialog closes on the failure tip.
                                if (!token.isNullOrEmpty()) {
                                    mViewModel.stretchRestore(token, map)
                                } else {
                                    // Dismissing the dialog and showing the tip are posted to the
                                    // UI thread from the token callback.
                                    runOnUiThread { progressDialog?.dismiss(); showTip() }
                                }
                            } catch (e: java.lang.Exception) {
                                // An exception only closes the progress dialog; no tip is shown.
                                e.printStackTrace()
                                progressDialog?.dismiss()
                            }
                        }
                    })
                }

                override fun onStart() {

                }

                override fun onError(e: Throwable) {

                }
            }).launch()
    }

    /**
     * Switches the screen to its finished state: a rename button, a new back icon, the photo's
     * title, and the restored image loaded from the saved path.
     */
    private fun toComplate(file: String) {
        findViewById<TextView>(R.id.tv_right).text = "重命名"
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.ic_home_back)
        findViewById<TextView>(R.id.tv_title).text = photos!!.title

        Glide.with(this).load(file).into(findViewById<ImageView>(R.id.iv_tensile_content))
    }
}
