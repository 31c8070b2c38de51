/*
 * Shows the captured photos passed in the "photos" extra in a ViewPager2. The user can step
 * through them, delete, crop or rotate one, copy its recognized text and finish. The integer
 * contentType from the intent picks the title and which buttons are shown. Three Photo references
 * share the work: photos is the main list, copyPhotos is a separate copy edited by the two-image
 * card rotation editor, and marketPhotos, when non-null, is updated at the same index by delete,
 * crop and retake. Each edit saves a new PNG through MoveFileUtilSup, writes its path at the
 * pager's current index and notifies the adapter. onActivityResult handles retakes and the closing
 * save.
 */
package com.dormevo.scan.move.ui.camera

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.dormevo.scan.move.R
import com.dormevo.scan.move.adapter.MovePhotoPreviewAdapter
import com.dormevo.scan.move.bean.RedWineResponse
import com.dormevo.scan.move.bean.WordsResultBean
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.dao.Photo
import com.dormevo.scan.move.dialog.EditContentDialogMove
import com.dormevo.scan.move.dialog.IKnowTipDialogMove
import com.dormevo.scan.move.dialog.IdentifyTextDialogMove
import com.dormevo.scan.move.dialog.MoveCommonTipDialog
import com.dormevo.scan.move.dialog.ProgressDialogMove
import com.dormevo.scan.move.ext.drawTextToBitmap
import com.dormevo.scan.move.ext.readPictureDegree
import com.dormevo.scan.move.ext.rotaingImageView
import com.dormevo.scan.move.ext.rotateBitmap
import com.dormevo.scan.move.ext.saveBitmap
import com.dormevo.scan.move.ui.base.MoveBaseVMActivity
import com.dormevo.scan.move.ui.zsscan.MoveFileUtilSup
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.util.MoveToastUtils
import com.dormevo.scan.move.vm.MoveCameraViewModel
import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 图片预览
 */
class MovePhotoPreviewActivity : MoveBaseVMActivity<MoveCameraViewModel>() {
    /**
     * Main list of image paths from the intent; most handlers dereference it and its paths with
     * !!, so they rely on initView having found the extra.
     */
    var photos: Photo? = null
    /**
     * Created only for the three two-image card types. The rotation editor works on a separate
     * list here, so closing the editor without completing leaves photos unchanged.
     */
    var copyPhotos: Photo? = null
    /**
     * When non-null, cropping and the card editor read from it in preference to photos, and crop,
     * delete and retake write to it alongside photos. addMarket stores watermarked paths here.
     */
    var marketPhotos: Photo? = null
    val mAdapter: MovePhotoPreviewAdapter by lazy { MovePhotoPreviewAdapter(this) }
    /**
     * Mode from the intent, handled for values 0 to 5. It selects the title and visible buttons
     * and is stored as the saved record's type.
     */
    var contentType: Int = 0
    /**
     * updateProgress forwards values only while the inner dialog is showing. The red wine observer
     * dismisses it whether or not a result came back.
     */
    var dialog: ProgressDialogMove? = null
    /**
     * Handed to IdentifyTextDialogMove only when the dialog is first built; the dialog is then
     * reused, so it keeps this same list reference.
     */
    var identifyText: MutableList<WordsResultBean> = ArrayList()
    private var identifyTextDialogXT: IdentifyTextDialogMove? = null
    var commonTipDialog: MoveCommonTipDialog? = null
    /**
     * Matched against three card names in initView to choose the two-image layout, and saved with
     * the record, where null becomes "".
     */
    var cardType: String? = null
    var iKnowTipDialogXT: IKnowTipDialogMove? = null
    /**
     * Index that a retaken photo replaces when request 600 returns 601; it stays 0 unless assigned
     * elsewhere.
     */
    var aginIndex: Int = 0
    /**
     * When true, the delete button is hidden.
     */
    var isEdit = false
    var editContentDialog: EditContentDialogMove? = null
    /**
     * Each view is looked up on first access, so none of them may be touched before the layout
     * from setLayoutId is in place.
     */
    private val iv_delete by lazy { findViewById<View>(R.id.iv_delete) }
    private val iv_back by lazy { findViewById<View>(R.id.iv_back) }
    private val tv_right by lazy { findViewById<TextView>(R.id.tv_right) }
    private val tv_title by lazy { findViewById<TextView>(R.id.tv_title) }
    private val imgs_viewpager by lazy { findViewById<ViewPager2>(R.id.imgs_viewpager) }
    private val tv_photo_number by lazy { findViewById<TextView>(R.id.tv_photo_number) }
    private val tv_to_left by lazy { findViewById<View>(R.id.tv_to_left) }
    private val tv_corp_photo by lazy { findViewById<TextView>(R.id.tv_corp_photo) }
    private val tv_agin_shoot by lazy { findViewById<View>(R.id.tv_agin_shoot) }
    private val tv_wate_matermark by lazy { findViewById<View>(R.id.tv_wate_matermark) }
    private val ly_complte by lazy { findViewById<View>(R.id.ly_complte) }
    private val tv_immediate_verification by lazy { findViewById<TextView>(R.id.tv_immediate_verification) }
    private val iv_next_photo by lazy { findViewById<ImageView>(R.id.iv_next_photo) }
    private val iv_back_photo by lazy { findViewById<ImageView>(R.id.iv_back_photo) }
    private val iv_one by lazy { findViewById<ImageView>(R.id.iv_one) }
    private val iv_two by lazy { findViewById<ImageView>(R.id.iv_two) }
    private val tv_copy by lazy { findViewById<View>(R.id.tv_copy) }
    private val tv_export by lazy { findViewById<View>(R.id.tv_export) }
    private val iv_corp_colse by lazy { findViewById<View>(R.id.iv_corp_colse) }
    private val iv_corp_complate by lazy { findViewById<View>(R.id.iv_corp_complate) }
    private val overlay_view by lazy { findViewById<FrameOverlayView>(R.id.overlay_view) }
    private val crop_view by lazy { findViewById<CropView>(R.id.crop_view) }
    private val tv_to_left_one by lazy { findViewById<View>(R.id.tv_to_left_one) }
    private val iv_left_colse by lazy { findViewById<View>(R.id.iv_left_colse) }
    private val iv_left_complate by lazy { findViewById<View>(R.id.iv_left_complate) }
    private val tv_to_left_one_action by lazy { findViewById<View>(R.id.tv_to_left_one_action) }
    private val fy_imags by lazy { findViewById<View>(R.id.fy_imags) }
    private val ly_selector_index by lazy { findViewById<View>(R.id.ly_selector_index) }
    private val ly_buttom by lazy { findViewById<View>(R.id.ly_buttom) }
    private val fl_crop by lazy { findViewById<View>(R.id.fl_crop) }
    private val ry_corp by lazy { findViewById<View>(R.id.ry_corp) }
    private val nv_img_two by lazy { findViewById<View>(R.id.nv_img_two) }
    private val ry_to_left by lazy { findViewById<View>(R.id.ry_to_left) }

    override fun setLayoutId(): Int = R.layout.dd_activity_photo_preview

    override fun initVM(): MoveCameraViewModel = getViewModel<MoveCameraViewModel>()

    /**
     * A non-null result opens MovePhotoResultActivity with typeResult 0 under request 777. A null
     * response or null result only shows a toast. In both cases the progress dialog is dismissed.
     */
    override fun startObserve() {
        mViewModel.run {
            redWineData.observe(this@MovePhotoPreviewActivity, object : Observer<RedWineResponse> {
                override fun onChanged(t: RedWineResponse?) {
                    if (t?.result != null) {
                        startActivityForResult(
                            Intent(this@MovePhotoPreviewActivity, MovePhotoResultActivity::class.java).putExtra("typeResult", 0)
                                .putExtra("redWineResult", t.result), 777
                        )
                    } else {
                        MoveToastUtils.showShort("无识别结果")
                    }
                    dialog?.dismiss()

                }
            })
            //营业执照识别
            businessLicenseData.observe(this@MovePhotoPreviewActivity, BusinessLicenseObserver(this@MovePhotoPreviewActivity))
        }
    }

    /**
     * The intent is read first, because every later branch depends on contentType, cardType,
     * isEdit or photos.
     */
    override fun initView(savedInstanceState: Bundle?) {
        MoveStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))

        intent?.run {
            photos = getParcelableExtra<Photo>("photos")
            contentType = getIntExtra("contentType", 0)
            cardType = getStringExtra("cardType")
            isEdit = getBooleanExtra("isEdit", false)
            if (isEdit) {
                iv_delete.visibility = View.GONE
            }
        }

        iv_back.setOnClickListener {
            showBackTip()
        }

        // Only modes 3 and 4 turn the top-right text into a reshoot action.
        if (contentType == 3 || contentType == 4) {
            tv_right.text = "重拍"
            tv_right.setOnClickListener(ReshootListener(this))
        }

        when (contentType) {
            0 -> {
                tv_title.text = "文档扫描"
            }
            1 -> {
                tv_title.text = "证件扫描"
            }
            2 -> {
                tv_title.text = "拍图识字"
            }
            3 -> {
                tv_title.text = "红酒识别"
            }
            4 -> {
                tv_title.text = "营业执照核验"
            }
            5 -> {
                tv_title.text = "试卷分析"
            }
        }

        imgs_viewpager.apply {
            // Keeps one page on each side of the visible one laid out.
            offscreenPageLimit = 1
        }

        // The adapter is attached only when the extra was present, and the counter starts at page
        // 1 of the path count.
        if (photos != null) {
            imgs_viewpager.adapter = mAdapter
            mAdapter.setNewInstance(photos!!.paths)
            tv_photo_number.text = "1/${photos!!.paths!!.size}"
        }

        when (contentType) {
            0 -> { //文档扫描
            }
            1 -> { //证件扫描
                // The paths are copied into a new list so the card editor's changes do not reach
                // photos until completed. The adapter is then pointed at the copy, so from here on
                // the pager shows copyPhotos.paths rather than photos.paths.
                if (cardType.equals("身份证") || cardType.equals("户口本(双拼)") || cardType.equals("卡证(双拼)")) {
                    val copiedPaths = ArrayList<String>()
                    copiedPaths.addAll(photos!!.paths!!)
                    copyPhotos = Photo(copiedPaths, photos!!.type, photos!!.title, cardType ?: "", 0, photos!!.creatTime)
                    showCardTwo()
                    if (copyPhotos != null) {
                        mAdapter.setNewInstance(copyPhotos!!.paths)
                    }
                }
            }
            // Mode 2 offers rotation and relabels the crop button, and hides reshoot and
            // watermark.
            2 -> { //拍图识字
                tv_to_left.visibility = View.VISIBLE
                tv_corp_photo.text = "裁剪图片"
                tv_agin_shoot.visibility = View.GONE
                tv_wate_matermark.visibility = View.GONE
            }
            // Modes 3 and 4 replace the complete button with a single action button whose label
            // differs.
            3 -> { //红酒识别
                tv_corp_photo.visibility = View.GONE
                tv_agin_shoot.visibility = View.GONE
                tv_wate_matermark.visibility = View.GONE
                ly_complte.visibility = View.GONE
                tv_immediate_verification.visibility = View.VISIBLE
                tv_immediate_verification.text = "立即识别"
            }
            4 -> { //营业执照核验
                tv_corp_photo.visibility = View.GONE
                tv_agin_shoot.visibility = View.GONE
                tv_wate_matermark.visibility = View.GONE
                ly_complte.visibility = View.GONE
                tv_immediate_verification.visibility = View.VISIBLE
                tv_immediate_verification.text = "立即核验"
            }
            5 -> { //试卷分析
                tv_to_left.visibility = View.VISIBLE
                tv_corp_photo.text = "裁剪图片"
                tv_agin_shoot.visibility = View.VISIBLE
                tv_wate_matermark.visibility = View.GONE

            }
        }

        imgs_viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Updates the counter and arrow states from photos. For 3 photos: position 0 gives
            // "1/3" with back disabled, position 2 gives "3/3" with next disabled, and position 1
            // enables both. A single photo disables both arrows.
            override fun onPageSelected(position: Int) {
                photos?.run {
                    val pos = position + 1
                    tv_photo_number.text = "$pos/${paths!!.size}"
                    if (paths!!.size == 1) {
                        iv_next_photo.isEnabled = false
                        iv_next_photo.setImageResource(R.mipmap.ic_next_photo_grey)
                        iv_back_photo.isEnabled = false
                        iv_back_photo.setImageResource(R.mipmap.ic_back_photo_grey)
                    } else {
                        if (pos == 1) {
                            iv_back_photo.isEnabled = false
                            iv_back_photo.setImageResource(R.mipmap.ic_back_photo_grey)
                            iv_next_photo.isEnabled = true
                            iv_next_photo.setImageResource(R.mipmap.ic_next_photo)
                            // This return leaves onPageSelected itself, because run is inline, so
                            // the later branches are skipped.
                            return
                        }
                        if (pos == paths!!.size) {
                            iv_next_photo.isEnabled = false
                            iv_next_photo.setImageResource(R.mipmap.ic_next_photo_grey)
                            iv_back_photo.isEnabled = true
                            iv_back_photo.setImageResource(R.mipmap.ic_back_photo)
                            return
                        }
                        iv_next_photo.isEnabled = true
                        iv_next_photo.setImageResource(R.mipmap.ic_next_photo)
                        iv_back_photo.isEnabled = true
                        iv_back_photo.setImageResource(R.mipmap.ic_back_photo)
                    }
                }
            }
        })

        // The arrows are disabled at the ends by the page callback, so these steps only move
        // within range.
        iv_back_photo.setOnClickListener {
            imgs_viewpager.currentItem = imgs_viewpager.currentItem - 1
        }

        iv_next_photo.setOnClickListener {
            imgs_viewpager.currentItem = imgs_viewpager.currentItem + 1
        }

        // Removes the current page's path from photos, and from copyPhotos and marketPhotos when
        // they also have that index. copyPhotos matters because in card mode the adapter shows its
        // list. Deleting the last photo closes the screen.
        iv_delete.setOnClickListener {
            photos?.run {
                // Ignores the click when the pager index is past the list, for example right after
                // a shrink.
                if (paths!!.size <= imgs_viewpager.currentItem) return@setOnClickListener
                paths!!.removeAt(imgs_viewpager.currentItem)
                copyPhotos?.run {
                    if (paths!!.size <= imgs_viewpager.currentItem) return@run
                    paths!!.removeAt(imgs_viewpager.currentItem)
                }
                marketPhotos?.run {
                    if (paths!!.size <= imgs_viewpager.currentItem) return@run
                    paths!!.removeAt(imgs_viewpager.currentItem)
                }
                mAdapter.notifyDataSetChanged()
                if (paths!!.size == 0) {
                    tv_photo_number.text = "0/0"
                    finish()
                } else {
                    tv_photo_number.text =
                        "${(if (imgs_viewpager.currentItem == 0) 1 else imgs_viewpager.currentItem)}/${paths!!.size}"
                    // Index 0 loads into the first thumbnail and every later index loads into the
                    // second, so the last path wins. With 3 paths, the second thumbnail ends up
                    // showing index 2.
                    for (i in photos!!.paths!!.indices) {
                        if (i == 0) {
                            Glide.with(this@MovePhotoPreviewActivity)
                                .load(photos!!.paths!![i])
                                .into(iv_one)
                        } else {
                            Glide.with(this@MovePhotoPreviewActivity)
                                .load(photos!!.paths!![i])
                                .into(iv_two)
                        }
                    }
                }
            }
        }

        MoveRxUtils.doubleClick(tv_agin_shoot, AginShootListener(this))
        MoveRxUtils.doubleClick(tv_wate_matermark, WatermarkListener(this))
        // Copies the photo's qrtext to the system clipboard; when photos or qrtext is null nothing
        // happens and no toast appears.
        MoveRxUtils.doubleClick(tv_copy, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                photos?.run {
                    qrtext?.run {
                        val cmb =
                            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        //将ClipData内容放到系统剪贴板里。
                        val mClipData = ClipData.newPlainText("Label", this)
                        cmb.setPrimaryClip(mClipData)
                        Toast.makeText(getApplication(), "复制成功", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        MoveRxUtils.doubleClick(tv_export, ExportListener(this))
        // Opens the crop panel on the current page's image.
        MoveRxUtils.doubleClick(tv_corp_photo, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                showCorp(true)
            }
        })
        MoveRxUtils.doubleClick(iv_corp_colse, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                showCorp(false)
            }
        })
        // Crops the image to the overlay's frame rectangle. If crop returns null, the panel stays
        // open. If saving fails, the bitmap is not recycled and no path changes, but the panel
        // still closes.
        MoveRxUtils.doubleClick(iv_corp_complate, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                val frame = overlay_view.frameRect
                val bitmap = crop_view.crop(frame)
                if (bitmap != null) {
                    val saveFile = MoveFileUtilSup.getSaveFile(this@MovePhotoPreviewActivity, "${System.currentTimeMillis()}.png")
                    if (bitmap.saveBitmap(saveFile)) {
                        bitmap.recycle()
                        if (marketPhotos != null) {
                            // The same index is overwritten in marketPhotos and photos, so both
                            // lists point at the cropped file.
                            marketPhotos!!.paths!![imgs_viewpager.currentItem] = saveFile.absolutePath
                        }
                        photos!!.paths!![imgs_viewpager.currentItem] = saveFile.absolutePath
                        mAdapter.notifyItemChanged(imgs_viewpager.currentItem)
                    }
                    showCorp(false)
                }
            }
        })

        // Rotates the current page 90 degrees by calling rotaingImageView with -90, then saves it
        // as a new PNG and points photos at it. Only photos is updated; marketPhotos keeps the old
        // path.
        MoveRxUtils.doubleClick(tv_to_left, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                if (photos == null) return
                if (photos!!.paths!!.size <= 0) return
                var options = BitmapFactory.Options()
                var bitmap = BitmapFactory.decodeFile(photos!!.paths!![imgs_viewpager.currentItem], options)

                val orientation = photos!!.paths!![imgs_viewpager.currentItem].readPictureDegree()

                // The angle from readPictureDegree is applied first, so the -90 turn starts from
                // the orientation that value describes.
                if (orientation != 0) {
                    bitmap = bitmap.rotateBitmap(orientation)
                }
                if (bitmap != null) {
                    val rotated = rotaingImageView(-90, bitmap)
                    if (rotated != null) {
                        val saveFile = MoveFileUtilSup.getSaveFile(this@MovePhotoPreviewActivity, "${System.currentTimeMillis()}.png")
                        if (rotated.saveBitmap(saveFile)) {
                            rotated.recycle()
                            photos!!.paths!![imgs_viewpager.currentItem] = saveFile.absolutePath
                            mAdapter.notifyItemChanged(imgs_viewpager.currentItem)
                        }
                    }
                }
            }
        })

        // Opens the card rotation editor on a fresh copy of marketPhotos' paths when present,
        // otherwise photos', so edits from an earlier cancelled session are discarded.
        MoveRxUtils.doubleClick(tv_to_left_one, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                if (marketPhotos != null) {
                    val copiedPaths = ArrayList<String>()
                    copiedPaths.addAll(marketPhotos!!.paths!!)
                    copyPhotos!!.paths = copiedPaths
                } else {
                    val copiedPaths = ArrayList<String>()
                    copiedPaths.addAll(photos!!.paths!!)
                    copyPhotos!!.paths = copiedPaths
                }
                mAdapter.setNewInstance(copyPhotos!!.paths)
                showLeftTwo()
            }
        })

        // Closes the editor without copying anything back.
        MoveRxUtils.doubleClick(iv_left_colse, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                closeLeftTwo()
            }
        })

        // Commits the editor: copyPhotos' paths are copied into marketPhotos when it exists,
        // otherwise into photos. The thumbnails are reloaded, and the second one is hidden when
        // fewer than two paths remain.
        MoveRxUtils.doubleClick(iv_left_complate, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                if (marketPhotos != null) {
                    val copiedPaths = ArrayList<String>()
                    copiedPaths.addAll(copyPhotos!!.paths!!)
                    marketPhotos!!.paths = copiedPaths
                    Glide.with(this@MovePhotoPreviewActivity)
                        .load(marketPhotos!!.paths!![0])
                        .into(iv_one)
                    if (marketPhotos!!.paths!!.size >= 2) {
                        Glide.with(this@MovePhotoPreviewActivity)
                            .load(marketPhotos!!.paths!![1])
                            .into(iv_two)
                    } else {
                        iv_two.visibility = View.GONE
                    }
                } else {
                    val copiedPaths = ArrayList<String>()
                    copiedPaths.addAll(copyPhotos!!.paths!!)
                    photos!!.paths = copiedPaths
                    Glide.with(this@MovePhotoPreviewActivity)
                        .load(photos!!.paths!![0])
                        .into(iv_one)
                    if (photos!!.paths!!.size >= 2) {
                        Glide.with(this@MovePhotoPreviewActivity)
                            .load(photos!!.paths!![1])
                            .into(iv_two)
                    } else {
                        iv_two.visibility = View.GONE
                    }
                }
                closeLeftTwo()
            }
        })

        // Rotates the current page inside the card editor. It writes only to copyPhotos, which the
        // adapter is showing, hence the full data-set refresh.
        MoveRxUtils.doubleClick(tv_to_left_one_action, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                if (copyPhotos == null) return
                if (copyPhotos!!.paths!!.size <= 0) return
                var options = BitmapFactory.Options()
                var bitmap = BitmapFactory.decodeFile(copyPhotos!!.paths!![imgs_viewpager.currentItem], options)

                val orientation = copyPhotos!!.paths!![imgs_viewpager.currentItem].readPictureDegree()

                if (orientation != 0) {
                    bitmap = bitmap.rotateBitmap(orientation)
                }
                if (bitmap != null) {
                    val rotated = rotaingImageView(-90, bitmap)
                    if (rotated != null) {
                        val saveFile = MoveFileUtilSup.getSaveFile(this@MovePhotoPreviewActivity, "${System.currentTimeMillis()}.png")
                        if (rotated.saveBitmap(saveFile)) {
                            rotated.recycle()
                            copyPhotos!!.paths!![imgs_viewpager.currentItem] = saveFile.absolutePath
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        })
        MoveRxUtils.doubleClick(tv_immediate_verification, ImmediateVerifyListener(this))
        MoveRxUtils.doubleClick(ly_complte, CompleteListener(this))
    }

    public override fun initData() {
    }

    /**
     * Showing hides the pager, index bar and bottom bar and loads the current page into the crop
     * view, preferring marketPhotos. If the index is out of range, no file is loaded. Hiding
     * restores those views and clears the crop view's file.
     */
    private fun showCorp(isShow: Boolean) {
        if (isShow) {
            fy_imags.visibility = View.GONE
            ly_selector_index.visibility = View.GONE
            ly_buttom.visibility = View.GONE
            fl_crop.visibility = View.VISIBLE
            ry_corp.visibility = View.VISIBLE
            if (marketPhotos != null) {
                if (marketPhotos!!.paths!!.size > imgs_viewpager.currentItem) {
                    crop_view.setFilePath(marketPhotos!!.paths!![imgs_viewpager.currentItem])
                }
            } else {
                if (photos!!.paths!!.size > imgs_viewpager.currentItem) {
                    crop_view.setFilePath(photos!!.paths!![imgs_viewpager.currentItem])
                }
            }
        } else {
            fy_imags.visibility = View.VISIBLE
            ly_selector_index.visibility = View.VISIBLE
            ly_buttom.visibility = View.VISIBLE
            fl_crop.visibility = View.GONE
            ry_corp.visibility = View.GONE
            crop_view.setFilePath(null)
        }
    }

    /**
     * dialog进度显示
     */
    fun updateProgress(value: Int) {
        // The total passed on is the current number of photo paths, so insertFile's steps 0 to N
        // map onto it.
        if (dialog?.dialog?.isShowing == true) {
            dialog!!.updateProgress(value, photos!!.paths!!.size)
        }
    }


    /**
     * The dialog is built once and reused. The button listener is replaced on every call so it
     * carries the latest isTable value.
     */
    fun showIdentifyTextDialog(isTable: Int) {
        if (identifyTextDialogXT == null) {
            identifyTextDialogXT = IdentifyTextDialogMove(this, identifyText)
        }
        identifyTextDialogXT!!.showDialog(supportFragmentManager)
        identifyTextDialogXT!!.setOnSelectButtonListener(SelectButtonListener(this, isTable))
    }

    override fun onBackPressed() {
        // The back key shows the same confirmation as the back icon instead of closing at once.
        showBackTip()
    }

    /**
     * 添加水印
     */
    fun addMarket(bitmap: Bitmap, watermark: String, i: Int): Boolean {
        // drawTextToBitmap returning null skips saving and returns false. The source bitmap is
        // recycled as soon as a marked copy exists, so callers must not use bitmap afterwards.
        drawTextToBitmap(bitmap, watermark)?.run {
            bitmap.recycle()
            // Requires photos and marketPhotos to be non-null and marketPhotos to have index i;
            // the logs dereference both with !!.
            val saveFile = MoveFileUtilSup.getSaveFile(this@MovePhotoPreviewActivity, "${System.currentTimeMillis()}.png")
            Log.v("fiflepath", photos!!.paths!![0])
            Log.v("fiflepathMarket", marketPhotos!!.paths!![0])
            // On success only marketPhotos at index i changes and photos stays as it was. On
            // failure the marked copy is recycled below.
            if (saveBitmap(saveFile)) {
                marketPhotos!!.paths!![i] = saveFile.absolutePath
                Log.v("fiflepath", photos!!.paths!![0])
                Log.v("fiflepathMarket", marketPhotos!!.paths!![0])
                return true
            }
            recycle()
        }
        return false
    }

    /**
     * 关闭旋转编辑
     */
    private fun closeLeftTwo() {
        // Returns from the rotation editor to the two-thumbnail card view with the bottom bar.
        fy_imags.visibility = View.GONE
        nv_img_two.visibility = View.VISIBLE
        ry_to_left.visibility = View.GONE
        ly_buttom.visibility = View.VISIBLE
        ly_selector_index.visibility = View.GONE
    }

    /**
     * 显示旋转编辑
     */
    private fun showLeftTwo() {
        // Swaps the thumbnails for the pager plus its index bar so single pages can be rotated.
        fy_imags.visibility = View.VISIBLE
        nv_img_two.visibility = View.GONE
        ry_to_left.visibility = View.VISIBLE
        ly_buttom.visibility = View.GONE
        ly_selector_index.visibility = View.VISIBLE
    }

    /**
     * 卡证的双图显示
     */
    private fun showCardTwo() {
        // Replaces the pager with two thumbnails of the first two paths. With one path the second
        // thumbnail is left unloaded. Crop and reshoot are hidden and the rotation entry is shown.
        nv_img_two.visibility = View.VISIBLE
        fy_imags.visibility = View.GONE
        Glide.with(this@MovePhotoPreviewActivity)
            .load(photos!!.paths!![0])
            .into(iv_one)
        if (photos!!.paths!!.size >= 2) {
            Glide.with(this@MovePhotoPreviewActivity)
                .load(photos!!.paths!![1])
                .into(iv_two)
        }
        tv_corp_photo.visibility = View.GONE
        tv_agin_shoot.visibility = View.GONE
        tv_to_left_one.visibility = View.VISIBLE
        ly_selector_index.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Request 600 with result 601 puts the first returned path at aginIndex in photos, and
            // in marketPhotos when present.
            if (requestCode == 600 && resultCode == 601) {
                data?.run {
                    val retaken = getParcelableExtra<Parcelable>("photos") as Photo
                    if (retaken != null && retaken.paths != null && retaken.paths!!.size > 0) {
                        if (photos != null) {
                            photos!!.paths!![aginIndex] = retaken.paths!![0]
                            if (marketPhotos != null) {
                                marketPhotos!!.paths!![aginIndex] = retaken.paths!![0]
                            }
                            mAdapter.notifyItemChanged(aginIndex)
                        }
                    }
                }
            }
            // Request 777 with result 778 saves a record before returning 999; result 779 returns
            // 999 without saving.
            if (requestCode == 777 && resultCode == 778) {
                insertFile()
                setResult(999)
                finish()
            }
            if (requestCode == 777 && resultCode == 779) {
                setResult(999)
                finish()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * 保存文件记录
     */
    private fun insertFile() {
        // Builds a FileDaoBean from photos' title, contentType, cardType and the current time.
        // Every path is collected into a list and serialized with Gson as a JSON array, for
        // example two paths become ["/a.png","/b.png"]. Progress is reported from 0 up to N along
        // the way, and the bean is handed to the view model with the tag "save_insert".
        if (photos == null) {
            return
        }
        updateProgress(0)
        val bean = FileDaoBean()
        val libPath: MutableList<String> = ArrayList<String>()
        val saveTime = System.currentTimeMillis()
        bean.apply {
            isFolder = false
            title = photos!!.title
            creatTime = saveTime
            level = 0
            type = contentType
            cardType = this@MovePhotoPreviewActivity.cardType ?: ""
        }
        for (i in photos!!.paths!!.indices) {
            val path = photos!!.paths!![i]
            libPath.add(path)
            updateProgress(i + 1)
        }
        val listJson = Gson().toJson(libPath)
        bean.images = listJson
        mViewModel.insertFile(bean, "save_insert")
    }

    /**
     * The dialog is built once. Its confirm listener, title and message are set again on every
     * call, and confirming finishes the screen without saving.
     */
    fun showBackTip() {
        if (commonTipDialog == null) {
            commonTipDialog = MoveCommonTipDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        commonTipDialog!!.setConfirmListen(object : MoveCommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }
        })
        commonTipDialog!!.show()
        commonTipDialog!!.setTitle("提示")
        commonTipDialog!!.setType("返回将放弃已拍摄页面，确认返回吗？")
    }
}
