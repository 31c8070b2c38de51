/*
 * startObserve feeds the view model's tab and card-type lists into the screen. initView reads the
 * launch extras, wires the controls and asks for the camera permission, after which startCamera
 * binds preview, capture and frame analysis. resetShots empties photos and sets the page limit,
 * the shot mode and the card overlay whenever the mode or card type changes. Steps that would drop
 * pages ask first through showCommonTipDialog. toPreview packs the pages into a Photo, and
 * onActivityResult routes what the album and preview send back.
 */
package com.dormevo.scan.move.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.adapter.MoveCardTypeAdapter
import com.dormevo.scan.move.dao.Photo
import com.dormevo.scan.move.dialog.MoveCommonTipDialog
import com.dormevo.scan.move.dialog.PermissionsTipDialogMove
import com.dormevo.scan.move.ui.base.MoveBaseVMActivity
import com.dormevo.scan.move.ui.home.MoveScanSaveActivity
import com.dormevo.scan.move.ui.zsscan.MoveFileUtilSup
import com.dormevo.scan.move.util.MoveDateUtils
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.vm.MoveCameraViewModel
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 扫描相机: takes the pages of a scan (contentType 0 document, 1 card, 2 text, 3 red wine, 4 business
 * licence, 5 exam paper), one or several shots, or imports them from the album (700 -> 701). New
 * scans go on to the preview (1000) and, for documents and cards, to the save screen; a retake
 * (isagin 1) or added pages (isagin 2) go back to the caller as 601 with "photos".
 */
class MoveCameraNewActivity : MoveBaseVMActivity<MoveCameraViewModel>() {
    /**
     * Page paths of the current session, read by showMorePhoto and toPreview.
     */
    var photos = mutableListOf<String>()
    /**
     * Page limit set by resetShots: the caller's isSelectorqNumber on a retake or added pages, 2
     * for two-sided cards, otherwise 20.
     */
    var numberTip = 20
    var contentType = 0
    var cardType = ""
    /**
     * Null until startCamera binds the camera; the shutter treats null as a missing permission and
     * asks again.
     */
    var imageCapture: ImageCapture? = null
    /**
     * Nonzero sends the pages back to the caller, hides the card picker and lets isSelectorqNumber
     * set the limit.
     */
    private var isagin = 0
    private var isSelectorqNumber = 0
    private var outputFilePath: String? = null
    /**
     * One background thread both writes captured files and runs the frame analyzer, so their tasks
     * run one at a time.
     */
    private val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Held as Any? through the LightStateObservable delegate and starting off, hence the Int casts
     * where it reaches ImageCapture.
     */
    private var flash: Any? by LightStateObservable(ImageCapture.FLASH_MODE_OFF, this)
    private val orientationListener by lazy(OrientationListenerProvider(this))
    private val cardTypeAdapter by lazy { MoveCardTypeAdapter(this) }
    private var commonTipDialog: MoveCommonTipDialog? = null
    private var permissionDialog: PermissionsTipDialogMove? = null
    /**
     * Indexed by contentType; the title labels the Photo and prefixes its time-stamped name, and
     * an index outside 0-5 gives an empty title.
     */
    private val titles = arrayOf("文档扫描", "证件扫描", "拍图识字", "红酒识别", "营业执照核验", "试卷分析")
    /**
     * Maps a card type to the image put on iv_market; a type with no entry, or any non-card mode,
     * hides it.
     */
    private val cardMarks = mapOf("银行卡" to R.mipmap.ic_card_bank, "身份证" to R.mipmap.ic_card_id,
        "户口本" to R.mipmap.ic_hukou_main, "户口本(双拼)" to R.mipmap.ic_hukou_double, "护照" to R.mipmap.ic_huzhao,
        "驾驶证" to R.mipmap.ic_jiashi, "行驶证" to R.mipmap.ic_xingshi, "卡证" to R.mipmap.ic_card_z, "卡证(双拼)" to R.mipmap.ic_card_z_sh)

    override fun setLayoutId(): Int = R.layout.dd_activity_camera_new

    override fun initVM(): MoveCameraViewModel = getViewModel()

    override fun startObserve() {
        mViewModel.functions.observe(this, TabFunctionObserver(this))
        // A new card list resets the shots, so an empty cardType can fall back to the list's
        // chosen entry.
        mViewModel.cardTypes.observe(this) { list ->
            cardTypeAdapter.setNewInstance(list.toMutableList())
            resetShots()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        MoveStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        // Missing extras keep the defaults, e.g. contentType 0, isagin 0 and no outputFilePath for
        // a plain new document scan.
        intent?.run {
            contentType = getIntExtra("contentType", 0)
            isagin = getIntExtra("isagin", 0)
            isSelectorqNumber = getIntExtra("isSelectorqNumber", 0)
            cardType = getStringExtra("cardType") ?: ""
            outputFilePath = getStringExtra("outputFilePath")
        }
        findViewById<RecyclerView>(R.id.ry_card_type).adapter = cardTypeAdapter
        // Picking a card type goes through selectCard, which discards the pages shot so far.
        cardTypeAdapter.setOnItemChildClickListener { _, _, position ->
            cardTypeAdapter.updateItem(position)
            selectCard(cardTypeAdapter.data[position].type)
        }
        findViewById<View>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.iv_cameta_light).setOnClickListener {
            // Flips between on and off. A bound capture use case gets the new mode at once, and
            // startCamera reads it for the next binding.
            flash = if (flash == ImageCapture.FLASH_MODE_ON) ImageCapture.FLASH_MODE_OFF else ImageCapture.FLASH_MODE_ON
            imageCapture?.flashMode = flash as Int
        }
        findViewById<View>(R.id.rb_take_single).setOnClickListener { setSingle(true) }
        findViewById<View>(R.id.rb_take_more).setOnClickListener { setSingle(false) }
        findViewById<View>(R.id.fy_more).setOnClickListener { toPreview() }
        MoveRxUtils.doubleClick(findViewById(R.id.album_button_one), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                // The album gets the same mode, limit, retake flag and card type; its pages come
                // back on request 700 with result 701.
                startActivityForResult(Intent(this@MoveCameraNewActivity, MovePhotoAlbumActivity::class.java)
                    .putExtra("contentType", contentType).putExtra("isSelectorqNumber", isSelectorqNumber)
                    .putExtra("isagin", isagin).putExtra("cardType", cardType), 700)
            }
        })
        MoveRxUtils.doubleClick(findViewById(R.id.take_photo_button), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                // Before the camera is bound, a tap re-runs the permission check instead of
                // shooting.
                val capture = imageCapture ?: return checkAndRequestPermission()
                // The file the caller chose (outputFilePath) takes the first shot.
                val file = outputFilePath?.let { File(it) } ?: MoveFileUtilSup.getSaveFile(this@MoveCameraNewActivity, "${System.currentTimeMillis()}.png")
                // Cleared so later shots get their own time-stamped files instead of overwriting
                // the caller's file.
                outputFilePath = null
                capture.takePicture(ImageCapture.OutputFileOptions.Builder(file).build(), cameraExecutor, PhotoSaveCallback(this@MoveCameraNewActivity, file))
            }
        })
        // Runs on every creation; startCamera follows only a grant, and a denial shows the
        // settings prompt.
        checkAndRequestPermission()
    }

    override fun initData() {
        mViewModel.getCardType()
        mViewModel.getFuncationData(isagin, contentType)
    }

    fun addTab(title: String) {
        val tabs = findViewById<TabLayout>(R.id.tab_function)
        tabs.addTab(tabs.newTab().setText(title))
    }

    /** Shows the mode of tab [index] (contentType 0-2), or the starting mode when index is -1. */
    fun showFunciton(index: Int) {
        val tabs = findViewById<TabLayout>(R.id.tab_function)
        // For -1 only a tab is selected: the one at contentType on a new scan, tab 0 on a retake
        // or added pages.
        if (index >= 0) contentType = index else tabs.getTabAt(if (isagin == 0) contentType else 0)?.select()
        // Tabs show in modes 0-2 once at least one tab exists; modes 3-5 hide them.
        tabs.visibility = if (contentType <= 2 && tabs.tabCount > 0) View.VISIBLE else View.GONE
        resetShots()
    }

    /** type 0: switch to tab [tabPosition]; type 1: leave. Either drops the pages shot so far, so it asks first. */
    fun showCommonTipDialog(type: Int, tabPosition: Int) {
        if (type == 0 && tabPosition == contentType) return
        // With no pages nothing is lost, so it switches or finishes straight away.
        if (photos.isEmpty()) return if (type == 0) showFunciton(tabPosition) else finish()
        // Built once and reused; both listeners are set again on each call, so they use this
        // call's type and tabPosition.
        if (commonTipDialog == null) commonTipDialog = MoveCommonTipDialog(this, "提示", "")
        commonTipDialog!!.setConfirmListen(object : MoveCommonTipDialog.OnClickListen {
            override fun onClickConfrim() = if (type == 0) showFunciton(tabPosition) else finish()
        })
        commonTipDialog!!.setCancleListen(object : MoveCommonTipDialog.OnCancleClickListen {
            override fun onClickCancle() {
                // Cancelling a switch reselects the current tab, so the strip matches contentType
                // again; cancelling a leave does nothing.
                if (type == 0) findViewById<TabLayout>(R.id.tab_function).getTabAt(contentType)?.select()
            }
        })
        commonTipDialog!!.show()
        commonTipDialog!!.setType(if (type == 0) "切换功能将放弃已拍摄页面，确定切换吗？" else "返回将放弃已拍摄页面，确认返回吗？")
    }

    /**
     * Back always goes through the discard check and closes at once only when no page was shot.
     */
    override fun onBackPressed() = showCommonTipDialog(1, -1)

    /** Multi-shot: the last page and the count, tapping them ends the shooting. */
    fun showMorePhoto() {
        // Needs at least one page, since last() throws on an empty list.
        Glide.with(this).load(photos.last()).into(findViewById<ImageView>(R.id.iv_more_photo))
        findViewById<TextView>(R.id.tv_more_number).text = photos.size.toString()
    }

    fun toPreview() {
        val now = System.currentTimeMillis()
        val title = titles.getOrElse(contentType) { "" }
        // The Photo takes a copy of photos, so a later resetShots clearing the live list leaves it
        // intact; now stamps both the name and the last argument.
        toPreview(Photo(ArrayList(photos), title, title + MoveDateUtils.convertMsToDate(now), cardType, 0, now))
    }

    private fun toPreview(photo: Photo) {
        if (isagin != 0) {
            // A retake or added pages skip the preview and return the Photo directly as result
            // 601.
            setResult(601, Intent().putExtra("photos", photo))
            return finish()
        }
        startActivityForResult(Intent(this, MovePhotoPreviewActivity::class.java).putExtra("photos", photo)
            .putExtra("contentType", contentType).putExtra("cardType", cardType), 1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val photo = data?.getParcelableExtra<Photo>("photos")
        if (requestCode == 700 && resultCode == 701 && photo != null) return toPreview(photo)
        if (requestCode != 1000) return
        // Any preview result other than 999, including backing out, keeps the camera open with an
        // emptied page set.
        if (resultCode != 999) return resetShots()
        // Documents and cards are saved next; the other modes were saved or shown by the preview.
        if (photo != null && contentType <= 1) {
            startActivity(Intent(this, MoveScanSaveActivity::class.java).putExtra("photos", photo)
                .putExtra("contentType", contentType).putExtra("cardType", cardType))
        }
        finish()
    }

    private fun selectCard(type: String) {
        cardType = type
        resetShots()
    }

    private fun setSingle(single: Boolean) {
        findViewById<RadioButton>(R.id.rb_take_single).apply { isSelected = single; isChecked = single }
        findViewById<RadioButton>(R.id.rb_take_more).apply { isSelected = !single; isChecked = !single }
    }

    /** Drops the pages shot so far and sets the controls for the current mode and card type. */
    private fun resetShots() {
        photos.clear()
        val card = contentType == 1
        // Only card scans have a card type: the chosen one, or the list's first pick.
        cardType = if (!card) "" else cardType.ifEmpty { cardTypeAdapter.data.firstOrNull { it.isChoose }?.type ?: "" }
        // Two-sided types are matched by substring. For example, 户口本(双拼) limits a new scan to 2
        // shots in multi-shot mode and hides the single button, while plain 户口本 keeps 20 and
        // single mode.
        val twoSided = card && (cardType.contains("身份证") || cardType.contains("户口本(双拼)") || cardType.contains("卡证(双拼)"))
        // The caller's count wins over the two-sided limit, e.g. isSelectorqNumber 1 gives
        // numberTip 1, which hides the multi-shot button.
        numberTip = if (isagin != 0) isSelectorqNumber else if (twoSided) 2 else 20
        setSingle(!twoSided)
        findViewById<View>(R.id.rg_single_more).visibility = if (contentType <= 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.rb_take_single).visibility = if (twoSided) View.GONE else View.VISIBLE
        findViewById<View>(R.id.rb_take_more).visibility = if (numberTip > 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_take_more_tip).visibility = View.GONE
        findViewById<View>(R.id.tv_number).visibility = View.GONE
        findViewById<View>(R.id.fy_more).visibility = View.GONE
        findViewById<View>(R.id.album_button_one).visibility = View.VISIBLE
        // The card list shows only on a new card scan, so a retake keeps the caller's type.
        findViewById<View>(R.id.ry_card_type).visibility = if (card && isagin == 0) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.iv_market).apply {
            visibility = if (card && cardMarks[cardType] != null) View.VISIBLE else View.GONE
            cardMarks[cardType]?.let { setImageResource(it) }
        }
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        RxPermissions(this).requestEach(Manifest.permission.CAMERA).subscribe {
            if (it.granted) startCamera() else showWaringDialog()
        }
    }

    private fun showWaringDialog() {
        if (permissionDialog == null) permissionDialog = PermissionsTipDialogMove(this)
        permissionDialog!!.setOnSelectButtonListener(object : PermissionsTipDialogMove.OnSelectQuitListener {
            override fun sure() {
                permissionDialog!!.dismiss()
                // After a return from settings the camera is still unbound, so the next shutter
                // tap re-checks the permission.
                startActivityForResult(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)), 799)
            }
        })
        permissionDialog!!.show()
    }

    private fun startCamera() {
        val future = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, where CameraX requires bindToLifecycle to be
        // called.
        future.addListener({
            try {
                val provider = future.get()
                val previewView = findViewById<PreviewView>(R.id.camera_view)
                val preview = Preview.Builder().build()
                // Built with the current flash state, so a toggle made before binding still
                // applies.
                imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .setFlashMode(flash as Int).build()
                val analysis = ImageAnalysis.Builder().build()
                analysis.setAnalyzer(cameraExecutor, CameraFrameAnalyzer)
                // Removes the use cases of any earlier call, so a repeat grant replaces the set
                // instead of adding a second one.
                provider.unbindAll()
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture, analysis)
                preview.setSurfaceProvider(previewView.surfaceProvider)
            } catch (e: Exception) {
                Log.e("MoveCameraNewActivity", "Failed to start the camera", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    override fun onResume() {
        super.onResume()
        orientationListener.enable()
    }

    override fun onPause() {
        super.onPause()
        orientationListener.disable()
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }
}
