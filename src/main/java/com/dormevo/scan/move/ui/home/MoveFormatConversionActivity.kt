/*
 * Shows a document photo, lets the user rename it and pick an output format, then uploads the
 * first image to a BOS bucket and downloads a converted copy through Glide. Clicking the
 * conversion button runs updateImage, which opens a progress dialog and uploads on a worker
 * thread. When the BOS progress callback reports completion, a short Rx timer on the main thread
 * starts a second worker thread that fetches the format-converted URL. On success, the downloaded
 * file's path replaces the photo's first path and MoveScanSaveActivity is opened. The field
 * progressDisposable is shared by a watchdog timer and the post-upload timer, so each replaces and
 * disposes the other.
 */
package com.dormevo.scan.move.ui.home

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidubce.BceClientException
import com.baidubce.auth.DefaultBceCredentials
import com.baidubce.services.bos.BosClient
import com.baidubce.services.bos.BosClientConfiguration
import com.baidubce.services.bos.model.BosProgressCallback
import com.baidubce.services.bos.model.ObjectMetadata
import com.baidubce.services.bos.model.PutObjectRequest
import com.dormevo.scan.move.R
import com.dormevo.scan.move.api.pointedAtHost
import com.dormevo.scan.move.dao.Photo
import com.dormevo.scan.move.dialog.EditContentDialogMove
import com.dormevo.scan.move.dialog.ProgressDialogMove
import com.dormevo.scan.move.dialog.SelectionFormatDialogMove
import com.dormevo.scan.move.ui.base.MoveBaseVMActivity
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.util.MoveToastUtils
import com.dormevo.scan.move.util.isInternetAvailable
import com.dormevo.scan.move.vm.MoveCameraViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

/**
 * Everything runs from initView's click handlers; initData and startObserve are empty, so the view
 * model is not used by the conversion flow.
 */
class MoveFormatConversionActivity : MoveBaseVMActivity<MoveCameraViewModel>() {

    /**
     * Comes from the "photos" extra; the upload and rename paths dereference it and paths[0] with
     * !!, so the caller must pass a Photo with at least one path.
     */
    private var photos: Photo? = null
    private var name: String? = null
    private var sourceFormat: String? = null
    /**
     * Created lazily on the first conversion and reused afterwards; it is updated and dismissed
     * only through the runOnUiThread helpers below.
     */
    private var progressDialog: ProgressDialogMove? = null
    private var isLoad = false
    /**
     * Holds whichever timer was started last: the 20-tick watchdog before upload, or the 4-tick
     * delay after upload completes. Assigning a new timer always disposes the previous one first.
     */
    private var progressDisposable: Disposable? = null
    /**
     * Stays null until the format dialog confirms a non-empty choice; the conversion click refuses
     * to start while it is null or empty.
     */
    private var format: String? = null
    private var editContentDialog: EditContentDialogMove? = null
    private var selectionFormatDialogMove: SelectionFormatDialogMove? = null


    override fun setLayoutId(): Int {
        return R.layout.activity_format_conversion
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Sets the "isFirst" flag to true each time this screen is built.
        MoveMmkvUtil.set("isFirst", true)
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        MoveStatusBarUtil.setPaddingSmart(this, rlTop)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        if (intent != null) {
            photos = intent.getParcelableExtra("photos")
            name = intent.getStringExtra("name")
            sourceFormat = intent.getStringExtra("format")
        }
        // Only the first path is previewed, and it is the only one uploaded and converted.
        if (photos != null) {
            Glide.with(this)
                .load(photos!!.paths!![0])
                .into(findViewById<ImageView>(R.id.iv_translation_content))
        }
        if (sourceFormat != null) {
            findViewById<TextView>(R.id.tv_format).text = sourceFormat
        }


        val lyName = findViewById<LinearLayout>(R.id.ly_name)
        // The rename handler is registered through MoveRxUtils.doubleClick, and the dialog is
        // reused after its first creation.
        MoveRxUtils.doubleClick(lyName, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                if (editContentDialog == null) {
                    editContentDialog = EditContentDialogMove(this@MoveFormatConversionActivity, "文件名", "重命名", "")
                }
                // The listener is set again on every click. An empty entry only shows a toast,
                // leaving both the label and photos.title unchanged.
                editContentDialog!!.setConfirmListen(object : EditContentDialogMove.OnClickListen {
                    override fun onClickConfrim(content: String) {
                        if (content.isNotEmpty()) {
                            findViewById<TextView>(R.id.et_name).text =
                                content
                            photos!!.title = content
                        } else {
                            MoveToastUtils.showShort("文件名不能为空")
                        }

                    }
                })
                editContentDialog!!.show()
                // setContent runs after show(), so the dialog opens pre-filled with the label's
                // current trimmed text rather than the empty string given to the constructor.
                editContentDialog?.setContent(
                    "文件名",
                    "重命名",
                    findViewById<TextView>(R.id.et_name).text.toString().trim()
                )
            }
        })
        //选择输出格式
        val lyFormat = findViewById<LinearLayout>(R.id.ly_format)
        MoveRxUtils.doubleClick(lyFormat, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                if (selectionFormatDialogMove == null) {
                    selectionFormatDialogMove =
                        SelectionFormatDialogMove(
                            this@MoveFormatConversionActivity,
                            sourceFormat
                        )
                }
                // The chosen format becomes the value appended to the conversion URL as
                // f_<format>. An empty choice is ignored, so any earlier selection remains.
                selectionFormatDialogMove!!.setConfirmListen(object :
                    SelectionFormatDialogMove.OnClickListen {
                    override fun onClickConfrim(content: String) {
                        if (content.isNotEmpty()) {
                            format = content
                            findViewById<TextView>(R.id.et_format).text =
                                content
                        }
                    }
                })
                selectionFormatDialogMove!!.show()
            }
        })
        //转换
        MoveRxUtils.doubleClick(findViewById<TextView>(R.id.tv_conversion), object: MoveRxUtils.OnEvent{
            // Checks run in order: network, output format, then file name. Only when all pass, and
            // isLoad is false, does the upload start.
            override fun onEventClick() {
                if (!isInternetAvailable()){
                    MoveToastUtils.showShort("当前网络不可用")
                    return
                }
                if (format.isNullOrEmpty()) {
                    MoveToastUtils.showShort("请选择输出格式")
                } else {
                    val fileName = findViewById<TextView>(R.id.et_name).text.toString().trim()
                    if (fileName.isEmpty()) {
                        MoveToastUtils.showShort("请输入文件名")
                    } else {
                        if (!isLoad) {
                            showView()
                        }
                    }
                }
            }
        })
    }

    private fun showView() {
        updateImage()
    }

    /**
     * Runs on the main thread. All BOS network calls are moved to worker threads, and every dialog
     * update from those threads goes through runOnUiThread.
     */
    private fun updateImage() {
        if (progressDialog == null){
            progressDialog = ProgressDialogMove(this, 3)
        }
        progressDialog!!.showDialog(supportFragmentManager)
        // Starts the dialog at 0 of 1 before any byte count is known.
        showProgressDialog(0,1)
        // 初始化一个BosClient
        val config = BosClientConfiguration()
        config.credentials = DefaultBceCredentials("YOUR_BCE_ACCESS_KEY_ID", "YOUR_BCE_SECRET_ACCESS_KEY")
        config.endpoint = pointedAtHost("https://fsh.bcebos.com")
        // Both socket and connection timeouts are 10000 ms; a timeout raises BceClientException,
        // which the catch below turns into the failure toast.
        config.socketTimeoutInMillis = 10000
        config.connectionTimeoutInMillis = 10000
        val client = BosClient(config)
        // 上传Object.
        Thread {
            // Keys the object by current time plus the local path. For example, time 1234 and path
            // /sdcard/a.jpg give "1234//sdcard/a.jpg", because an absolute path adds a second
            // slash.
            val obejctName = System.currentTimeMillis().toString() + "/" + photos!!.paths!![0]
            val file = File(photos!!.paths!![0])
            // 以文件形式上传Object
            val putObjectRequest = PutObjectRequest("ntyy-pro", obejctName, file)
            putObjectRequest.objectMetadata = ObjectMetadata()
            putObjectRequest.progressCallback = object : BosProgressCallback<PutObjectRequest>() {
                override fun onProgress(
                    current: Long,
                    total: Long,
                    request: PutObjectRequest?
                ) {
                    // Only the final callback, where current reaches total, does anything;
                    // intermediate progress never moves the dialog.
                    if (current >= total) {
                        // Progress moves in thirds. With total 3000, upload completion shows
                        // 1000/3000, the end of the 4-tick delay shows 1500/3000, and a finished
                        // download shows 3000/3000. toInt truncates each value.
                        showProgressDialog(current.toInt() / 3, total.toInt())
                        // The presigned URL is valid for 1800 seconds. Here it is only logged and
                        // checked for being non-empty; the download uses formatUrl instead.
                        val generatePresignedUrl =
                            client.generatePresignedUrl("ntyy-pro", obejctName, 1800)
                        Log.v("formatUrl", generatePresignedUrl.toString())
                        if (generatePresignedUrl.toString().isNotEmpty()) {
                            // Disposing here cancels the 20-tick watchdog, so its "still
                            // converting" toast appears only if the upload takes ten seconds or
                            // more.
                            progressDisposable?.dispose()
                            // Emits 0..3 one second apart, starting at once, so doOnComplete runs
                            // about three seconds after the upload finishes, on the main thread
                            // because of observeOn.
                            progressDisposable =
                                Observable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext { }
                                    .doOnComplete {
                                        showProgressDialog(current.toInt() / 2, total.toInt())
                                        val formatUrl = pointedAtHost(
                                            "https://fsh.bcebos.com/v1/ntyy-pro/" + obejctName + "?x-bce-process=image/format,f_" + format)
                                        // Skips the download if the activity was destroyed during
                                        // the delay. onDestroy disposes only the timer, not
                                        // threads that are already running.
                                        if (!isDestroyed) {
                                            // Glide's submit().get() blocks and must not be called
                                            // on the main thread, where doOnComplete runs, so the
                                            // download gets its own thread.
                                            Thread(Runnable {
                                                try {
                                                    // Its result is discarded. Its use here is that a
                                                    // BOS failure throws BceClientException, which ends
                                                    // the attempt with the failure toast before Glide is
                                                    // asked for formatUrl.
                                                    client.getObject("ntyy-pro", obejctName)
                                                    Glide.with(this@MoveFormatConversionActivity)
                                                        .downloadOnly()
                                                        .load(formatUrl)
                                                        .listener(object :RequestListener<File>{
                                                            override fun onLoadFailed(
                                                                e: GlideException?,
                                                                model: Any?,
                                                                target: Target<File>?,
                                                                isFirstResource: Boolean
                                                            ): Boolean {
                                                                // Returning false lets Glide report the failure, so
                                                                // get() then throws the ExecutionException that is
                                                                // caught below.
                                                                dismssProgressDialog(true)
                                                                Glide.with(this@MoveFormatConversionActivity)
                                                                    .onDestroy()
                                                                return false
                                                            }

                                                            override fun onResourceReady(
                                                                resource: File?,
                                                                model: Any?,
                                                                target: Target<File>?,
                                                                dataSource: DataSource?,
                                                                isFirstResource: Boolean
                                                            ): Boolean {
                                                                showProgressDialog((current).toInt(), total.toInt())
                                                                dismssProgressDialog(false)
                                                                resource?.let {
                                                                    if (it.exists()) {
                                                                        // Replaces the source path in place, so the Photo
                                                                        // passed on points to the converted download in
                                                                        // Glide's cache, not the original image.
                                                                        photos!!.paths!![0] = it.absolutePath
                                                                        val intent = Intent(
                                                                            this@MoveFormatConversionActivity,
                                                                            MoveScanSaveActivity::class.java
                                                                        )
                                                                            .putExtra(
                                                                                "photos",
                                                                                photos
                                                                            )
                                                                            .putExtra("contentType", 5)
                                                                        // Sends the updated Photo with contentType 5, then
                                                                        // finishes so that going back does not return to
                                                                        // this screen.
                                                                        startActivity(intent)
                                                                        finish()
                                                                        Glide.with(this@MoveFormatConversionActivity)
                                                                            .onDestroy()
                                                                    }
                                                                }
                                                                return false
                                                            }
                                                        })
                                                        .submit().get()
                                                } catch (bceClientException: BceClientException) {
                                                    // A BceClientException closes the dialog with the
                                                    // failure toast.
                                                    dismssProgressDialog(true)
                                                } catch (executionException: ExecutionException) {
                                                    // A failed download: onLoadFailed has already closed
                                                    // the dialog with the failure toast.
                                                }
                                            }).start()
                                        }
                                    }
                                    .subscribe()
                        } else {
                            dismssProgressDialog(true)
                        }
                    }
                }

            }
            try {
                // This thread runs before any upload callback, so this dispose clears a timer left
                // from an earlier conversion.
                progressDisposable?.dispose()
                // Counts 0..19 one second apart as a watchdog. It shows a toast only at tick 10,
                // and it never dismisses the dialog or aborts the upload.
                progressDisposable =
                    Observable.intervalRange(0, 20, 0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(object : Consumer<Long> {
                            override fun accept(t: Long) {
                                if (t==10L){
                                    MoveToastUtils.showShort("正在努力转换中，请稍后")
                                }
                            }
                        })
                        .doOnComplete {
                            // Disposes the field when the watchdog completes. If the post-upload
                            // timer had already replaced it, that replacement would be disposed
                            // instead.
                            progressDisposable?.dispose()
                        }
                        .subscribe()
                // 将文件上传到BOS
                client.putObject(putObjectRequest)
            } catch (bceClientException: BceClientException) {
                // Covers upload failures, including timeouts: the dialog closes and the failure
                // toast is shown.
                dismssProgressDialog(true)
            }
        }.start()
    }

    /**
     * Safe to call from any thread because the update is posted to the UI thread; nothing happens
     * if the dialog was never created.
     */
    private fun showProgressDialog(current:Int,total:Int){
        runOnUiThread {
            progressDialog?.updateProgress(current, total)
        }
    }

    /**
     * Every failure path passes true to show the retry toast; only the success path passes false.
     */
    private fun dismssProgressDialog(isShowTip:Boolean){
        runOnUiThread {
            progressDialog?.dismiss()
            if (isShowTip){
                MoveToastUtils.showShort("转换失败，请重试")
            }
        }
    }


    override fun initData() {
    }

    override fun startObserve() {
    }

    /**
     * Stops only the current timer. Upload or download threads already running continue, and the
     * isDestroyed check guards only the start of the download.
     */
    override fun onDestroy() {
        super.onDestroy()
        progressDisposable?.dispose()
    }

    /**
     * Supplies the view model from Koin for the base activity.
     */
    override fun initVM(): MoveCameraViewModel = getViewModel()
}
