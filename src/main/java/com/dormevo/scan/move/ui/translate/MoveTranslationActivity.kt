/*
 * Shows a captured photo, uploads a compressed copy for image translation, and displays the
 * translated image that comes back as Base64 text. initView reads the photo path and language pair
 * from the intent and calls startTranslation. That method compresses the photo with Luban, gets a
 * string from OcrUtilSup.initOcr, and passes both to the view model's getTranslation. startObserve
 * reacts to the view model's translation and error LiveData by switching the retake, save, close
 * and scanner views. After a successful result, tapping the image switches between the original
 * and the translation. Saving writes the bitmap to a PNG, inserts a FileDaoBean through the view
 * model, and finishes with result code 996 once the insert status arrives.
 */
package com.dormevo.scan.move.ui.translate

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import io.reactivex.disposables.Disposable
import com.dormevo.scan.move.R
import com.dormevo.scan.move.bean.TranslationResponse
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.dialog.MoveCommonTipDialog
import com.dormevo.scan.move.dialog.ProgressDialogMove
import com.dormevo.scan.move.ext.saveBitmap
import com.dormevo.scan.move.ui.base.MoveBaseVMActivity
import com.dormevo.scan.move.ui.zsscans.OcrUtilSup
import com.dormevo.scan.move.util.MoveDateUtils
import com.dormevo.scan.move.util.MoveFileUtilSup
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.util.MoveToastUtils
import com.dormevo.scan.move.vm.MoveCameraViewModel
import com.bumptech.glide.Glide
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.androidx.viewmodel.ext.android.getViewModel
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.concurrent.TimeUnit

class MoveTranslationActivity : MoveBaseVMActivity<MoveCameraViewModel>() {
    private val rl_top by lazy { findViewById<View>(R.id.rl_top) }
    private val iv_close by lazy { findViewById<View>(R.id.iv_close) }
    private val iv_back by lazy { findViewById<View>(R.id.iv_back) }
    private val tv_form by lazy { findViewById<TextView>(R.id.tv_form) }
    private val tv_to by lazy { findViewById<TextView>(R.id.tv_to) }
    private val iv_translation_content by lazy { findViewById<ImageView>(R.id.iv_translation_content) }
    private val tv_agin_shoot by lazy { findViewById<View>(R.id.tv_agin_shoot) }
    private val tv_save by lazy { findViewById<View>(R.id.tv_save) }
    private val ly_translation by lazy { findViewById<View>(R.id.ly_translation) }
    private val tv_qh by lazy { findViewById<TextView>(R.id.tv_qh) }
    private val scanner_view by lazy { findViewById<TextView>(R.id.scanner_view) }
    /**
     * Path or URI of the original photo, taken from the "photos" extra. When it is null, the photo
     * is not loaded and no translation starts. It is also the Luban input and the image shown when
     * the user switches back to the original.
     */
    var photos: String ? = null

    /**
     * Language codes sent as the "from" and "to" form fields. The intent extras replace these
     * defaults, and so does the language dialog's sure callback.
     */
    var from: String = "auto"
    var to: String = "en"

    /**
     * Display labels for the language pair, shown in tv_form and tv_to and kept in step with from
     * and to.
     */
    var fromTxt: String = "自动检测"
    var toTxt: String = "英语"

    /**
     * Shared by the back prompt and the retake prompt, so whichever path runs resets the title,
     * message and confirm listener each time.
     */
    var commonTipDialog: MoveCommonTipDialog? = null
    var JSCommonTipDialog: MoveCommonTipDialog? = null

    /**
     * Base64 text of the translated image from the last response. Null or empty means nothing is
     * translated yet, and the error observer resets it to empty.
     */
    var pasteImg: String? = null

    /**
     * 1 while the translated bitmap is displayed and 0 while the original photo is. Each tap on
     * the image flips it, and downTime uses it to choose the hint text.
     */
    var type = 1

    var dialog: ProgressDialogMove? = null

    //开始倒计时
    var progressDisposable: Disposable? = null

    var isLoad = false

    /**
     * Decoded from pasteImg. Save and the image toggle need both this and pasteImg to be present.
     */
    var translatedBitmap: Bitmap? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_translation
    }

    override fun initView(savedInstanceState: Bundle?) {

        // Pads the top bar so it sits below the status bar, which ImmersionBar then sets to light
        // icons.
        MoveStatusBarUtil.setPaddingSmart(this, rl_top)

        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()

        //返回
        iv_close.setOnClickListener {
            showBackTip()
        }

        iv_back.setOnClickListener {
            showBackTip()
        }

        iv_close.setOnClickListener {
            showBackTip()
        }

        //接收参数
        if (intent != null) {
            // Every extra is read here before anything loads, because startTranslation below uses
            // from, to and photos.
            photos = intent.getStringExtra("photos")
            from = intent.getStringExtra("from").toString()
            to = intent.getStringExtra("to").toString()

            fromTxt = intent.getStringExtra("fromTxt").toString()
            toTxt = intent.getStringExtra("toTxt").toString()

            tv_form.text = fromTxt
            tv_to.text = toTxt
        }

        if (photos != null) {
            Glide.with(this).load(photos).into(iv_translation_content)
            startTranslation()
        }

        //重拍替换
        MoveRxUtils.doubleClick(tv_agin_shoot, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                // The dialog is built only once, with the text of whichever prompt came first.
                // Title and message are therefore set again after show so the retake wording
                // replaces any back-prompt text.
                if (commonTipDialog == null)
                    commonTipDialog = MoveCommonTipDialog(
                        this@MoveTranslationActivity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？"
                    )
                commonTipDialog!!.setConfirmListen(object : MoveCommonTipDialog.OnClickListen {
                    override fun onClickConfrim() {
                        finish()
                    }
                })
                commonTipDialog!!.show()
                commonTipDialog!!.setTitle("重拍替换")
                commonTipDialog!!.setType("重拍替换将删除当前图片，确定重拍吗？")
            }
        })

        //保存
        MoveRxUtils.doubleClick(tv_save, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                // Saving needs a decoded bitmap. Missing Base64 or a failed decode both lead to
                // the no-text tip, whose confirm closes the screen.
                if (pasteImg.isNullOrEmpty() || translatedBitmap == null) {
                    showTip()
                } else {
                    if (!isLoad)
                        save()
                }
            }
        })

        MoveRxUtils.doubleClick(iv_translation_content, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {

                if (pasteImg.isNullOrEmpty() || translatedBitmap == null) {

                    return
                }


                // Example: after a result type is 1, so one tap loads the original and sets type
                // to 0, and a second tap restores translatedBitmap and sets type to 1.
                if (type == 1) {
                    photos?.let { Glide.with(this@MoveTranslationActivity).load(it).into(iv_translation_content) }
                    type = 0
                } else {
                    iv_translation_content.setImageBitmap(translatedBitmap)
                    type = 1
                }

                // The old countdown is disposed first; otherwise its completion could hide the
                // hint shown for this tap before its three seconds are up.
                progressDisposable?.dispose()
                downTime(type)
            }
        })


        MoveRxUtils.doubleClick(ly_translation, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {

                // One dialog instance is reused. The listener is set again on each open, so only
                // the latest callback handles sure.
                if (translationDialog == null)
                    translationDialog = MoveTranslationDialog(this@MoveTranslationActivity)
                translationDialog!!.showDialog(supportFragmentManager)

                translationDialog!!.setOnSelectButtonListener(object :
                    MoveTranslationDialog.OnSelectContentListener {


                    override fun sure(
                        mfrom: String,
                        mto: String,
                        mfromTxt: String,
                        mtoTxt: String
                    ) {

                        //发起翻译请求
                        from = mfrom
                        to = mto
                        fromTxt = mfromTxt
                        toTxt = mtoTxt

                        tv_form.text = mfromTxt
                        tv_to.text = mtoTxt


                        // Re-runs translation on the same photo with the new language pair.
                        // startTranslation hides save and retake until a new response arrives.
                        startTranslation()
                    }


                })
            }
        })


    }

    /**
     * Created on the first tap on ly_translation and kept for later taps.
     */
    private var translationDialog: MoveTranslationDialog? = null

    /**
     * Stores the given type, shows tv_qh with the hint for that type, and starts a countdown that
     * hides the hint. The caller must dispose any earlier countdown, because this overwrites
     * progressDisposable.
     */
    private fun downTime(type: Int) {
        this.type = type

        tv_qh.visibility = View.VISIBLE
        if (this.type == 1) {
            tv_qh.text = "点击图片切换原图"
        } else
            tv_qh.text = "点击图片切换译图"

        // intervalRange(0, 4, 0, 1, SECONDS) emits 0 right away and then 1, 2 and 3 one second
        // apart. It completes after the fourth value, so the hint stays visible for about three
        // seconds.
        progressDisposable =
            io.reactivex.Observable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext { }
                .doOnComplete {
                    tv_qh.visibility = View.GONE
                }
                .subscribe()

    }


    /**
     * Used by both close buttons, the back button and the system back press. Leaving takes a
     * confirm, which calls finish.
     */
    private fun showBackTip() {
        if (commonTipDialog == null)
            commonTipDialog = MoveCommonTipDialog(
                this, "提示", "返回将放弃已拍摄页面，确认返回吗？"
            )
        commonTipDialog!!.setConfirmListen(object : MoveCommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }
        })
        commonTipDialog!!.show()
        commonTipDialog!!.setTitle("提示")
        commonTipDialog!!.setType("返回将放弃已拍摄页面，确认返回吗？")
    }

    /**
     * Built once, with an empty title and a false fourth argument. Its confirm closes the
     * activity, so a failed translation or a missing image ends the screen.
     */
    private fun showTip() {
        if (JSCommonTipDialog == null)
            JSCommonTipDialog = MoveCommonTipDialog(
                this,
                "",
                "没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确",
                false
            )

        JSCommonTipDialog!!.show()
        JSCommonTipDialog!!.setConfirmListen(object : MoveCommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }
        })
    }

    /**
     * Routes system back through the confirm dialog instead of finishing at once.
     */
    override fun onBackPressed() {
        showBackTip()
    }


    /**
     * Shows a progress dialog, writes translatedBitmap to a PNG, and records it through the view
     * model. The caller has already checked that the bitmap is not null.
     */
    private fun save() {

        if (dialog == null) {
            dialog = ProgressDialogMove(this, 1)
        }
        dialog!!.showDialog(supportFragmentManager)

        // A millisecond timestamp gives each save its own file name.
        val file = MoveFileUtilSup.getSaveFile(this, "${System.currentTimeMillis()}.png")

        // saveBitmap reports success as a Boolean. False dismisses the progress dialog and shows a
        // toast, and the activity stays open.
        var saved = translatedBitmap!!.saveBitmap(file)
        if (saved) {

            val time = System.currentTimeMillis()

            // Record for the saved image: a non-folder entry at level 0 with type 6. The title is
            // a fixed prefix plus the formatted save time, and images is a JSON array holding the
            // one PNG path.
            var bean = FileDaoBean()
            bean.isFolder = false
            bean.title = "拍照翻译" + MoveDateUtils.convertMsToDate(time)
            bean.creatTime = time
            bean.level = 0
            bean.type = 6
            var list = mutableListOf<String>()
            list.add(file.absolutePath)
            bean.images = Gson().toJson(list)

            // The tag passed to insertFile is the value this observer waits for on status. Only
            // that value dismisses the dialog, sets the MMKV "isrefresh" flag and returns result
            // 996.
            mViewModel.insertFile(bean, "translation_save_insert")
            mViewModel.status.observe(this, object : Observer<String> {
                override fun onChanged(t: String?) {
                    if (t == "translation_save_insert") {
                        dialog?.dismiss()
                        MoveMmkvUtil.set("isrefresh", true)
                        val intent = Intent()
                        setResult(996, intent)
                        finish()
                    }
                }
            })

        } else {
            dialog?.dismiss()
            MoveToastUtils.showShort("保存失败，请重试")
        }

    }

    /**
     * Puts the screen into its waiting state: retake and save hidden, close and an empty
     * scanner_view shown. The request then runs asynchronously, and startObserve's observers undo
     * this state.
     */
    fun startTranslation() {


        tv_agin_shoot.visibility = View.GONE
        tv_save.visibility = View.GONE
        iv_close.visibility = View.VISIBLE

        scanner_view.setText("")
        scanner_view.visibility = View.VISIBLE


        // With Luban's ignoreBy(100), files under 100 KB are passed on uncompressed. The file
        // handed to onSuccess is the one uploaded.
        Luban.with(this@MoveTranslationActivity)
            .load(photos)
            .ignoreBy(100)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}

                override fun onSuccess(file: File) {

                    // The string from onResult becomes the first argument to getTranslation. A
                    // null or empty value sends no request, and the screen stays in its waiting
                    // state.
                    OcrUtilSup.initOcr(this@MoveTranslationActivity,
                        object : OcrUtilSup.TokenListener {
                            override fun onResult(result: String?) {


                                // Text form fields that go with the image part. v and paste are
                                // fixed at "3" and "1", while from and to come from the current
                                // selection.
                                var map = HashMap<String, RequestBody>()
                                map.put("from", getMutil(from))
                                map.put("to", getMutil(to))
                                map.put("v", getMutil("3"))
                                map.put("paste", getMutil("1"))
                                if(!result.isNullOrEmpty()){
                                    mViewModel.getTranslation(
                                        result,
                                        map,
                                        getMultPart(file, "image")
                                    )
                                }

                            }

                            override fun onError(message: String?) {

                            }
                        })
                }

                override fun onError(e: Throwable) {

                }

            }).launch()
    }

    /**
     * Wraps the file as a multipart form-data part under the given field name, using the file's
     * own name as the file name.
     */
    fun getMultPart(file: File, params: String): MultipartBody.Part {
        val requestBody = RequestBody.create("File".toMediaTypeOrNull(), file)
        return MultipartBody.Part.createFormData(params, file.name, requestBody)
    }

    /**
     * Turns a plain string into a request body for one multipart text field.
     */
    fun getMutil(obj: String): RequestBody {
        return RequestBody.create("multipart/form-data".toMediaTypeOrNull(), obj)
    }

    override fun initData() {
    }

    /**
     * Disposing the countdown keeps its completion from touching tv_qh after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()

        progressDisposable?.dispose()
    }

    override fun startObserve() {

        // Runs for each translation response. An empty pasteImg changes nothing on screen, while a
        // non-empty one shows the result and the save and retake controls.
        mViewModel.translation.observe(this, object : Observer<TranslationResponse> {
            override fun onChanged(t: TranslationResponse) {

                pasteImg = t.pasteImg

                if (!pasteImg.isNullOrEmpty()) {
                    tv_agin_shoot.visibility = View.VISIBLE
                    tv_save.visibility = View.VISIBLE
                    iv_close.visibility = View.GONE
                    scanner_view.visibility = View.GONE
                    MoveToastUtils.showShort("翻译成功")

                    // Base64.DEFAULT decoding is used for the returned image text before it is
                    // turned into a bitmap.
                    var decodedBytes = Base64.decode(pasteImg, Base64.DEFAULT)

                    // decodeByteArray can return null for bytes that are not an image, so
                    // translatedBitmap may stay null even when pasteImg is set; save and the image
                    // toggle check both values for that reason.
                    translatedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)


                    iv_translation_content.setImageBitmap(translatedBitmap)

                    // Starts with type 1, since the translated image is now the one displayed, and
                    // shows the switch hint for about three seconds.
                    downTime(1)
                }
            }
        })


        mViewModel.tanslationsError.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                // Only a true value resets the state; clearing pasteImg and translatedBitmap makes
                // save and the image toggle fall into their "nothing translated" branches.
                if (t) {
                    translatedBitmap = null
                    pasteImg = ""
                    tv_agin_shoot.visibility = View.GONE
                    tv_save.visibility = View.GONE
                    iv_close.visibility = View.VISIBLE
                    showTip()
                }
            }
        })
    }


    /**
     * Uses Koin's getViewModel to supply the MoveCameraViewModel that the base class exposes as
     * mViewModel.
     */
    override fun initVM(): MoveCameraViewModel = getViewModel()
}
