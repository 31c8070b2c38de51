/*
 * init fills the texts and wires the two buttons. download fetches the package through HttpManager
 * under a fixed tag, so the cancel button can stop the transfer with HttpManager.cancelCall. The
 * DownloadListener callbacks move the button label, the progress views and the downloading flag.
 * On success the file goes to the system installer through a FileProvider URI.
 */
package com.dormevo.scan.move.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import com.maning.updatelibrary.http.DownloadListener
import com.maning.updatelibrary.http.HttpManager
import com.dormevo.scan.move.R
import com.dormevo.scan.move.ext.click
import com.dormevo.scan.move.util.MoveToastUtils
import java.io.File

/**
 * 新版本弹框：显示版本号和更新内容，"立即更新"下载安装包后打开安装界面。
 * 强制更新时不能取消，也不能关闭弹框。
 */
class NewVersionDialogMove(
    val activity: Activity,
    private val versionId: String?,
    private val versionBody: String?,
    private val downloadUrl: String?,
    private val mustUpdate: Boolean
) : MoveBaseDialog(activity) {

    /**
     * Set in onStart and cleared on error or success, so a second tap on update while a transfer
     * is running is ignored.
     */
    private var downloading = false

    override fun init() {
        // With mustUpdate the back key cannot close the dialog; outside touches never close it
        // either way.
        setCancelable(!mustUpdate)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_version).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.tv_content).text = versionBody
        findViewById<TextView>(R.id.tv_cancel).visibility = if (mustUpdate) View.GONE else View.VISIBLE
        click(findViewById<TextView>(R.id.tv_cancel)) {
            // Stops any transfer started under TAG before closing, so dismissing from this button
            // does not leave a download running.
            HttpManager.cancelCall(TAG)
            dismiss()
        }
        click(findViewById<TextView>(R.id.tv_update)) {
            if (!downloading) download()
        }
    }

    private fun download() {
        if (downloadUrl.isNullOrEmpty()) {
            MoveToastUtils.showShort("下载地址错误")
            return
        }
        // The package goes to app-specific external storage, or to internal files when
        // getExternalFilesDir returns null, and is named by version, e.g. versionId 2.1.0 gives
        // apk/move_2.1.0.apk.
        val apk = File(activity.getExternalFilesDir(null) ?: activity.filesDir, "apk/move_$versionId.apk")
        val progressBar = findViewById<ProgressBar>(R.id.progress_download)
        val tvProgress = findViewById<TextView>(R.id.tv_progress)
        val manager = HttpManager.getInstance()
        // The output path is set on the manager's request before execute starts the call, so the
        // file lands where install expects it.
        manager.request.setPath(apk.absolutePath)
        manager.setTag(TAG).setUrl(downloadUrl).execute(object : DownloadListener {
            override fun onPath(outputPath: String) {}

            override fun onStart() {
                downloading = true
                findViewById<TextView>(R.id.tv_update).text = "正在下载"
                progressBar.visibility = View.VISIBLE
                tvProgress.visibility = View.VISIBLE
            }

            override fun onProgress(read: Long, total: Long, done: Boolean) {
                // total is -1 when the server sends no length.
                if (total > 0) {
                    // Multiplying before dividing keeps small fractions from rounding to 0, e.g.
                    // read 512000 of total 2048000 gives 51200000 / 2048000 = 25, shown as 25%.
                    val percent = (read * 100 / total).toInt()
                    progressBar.progress = percent
                    tvProgress.text = "$percent%"
                }
            }

            override fun onError(msg: String) {
                // A failed download resets the flag and label, so the next tap on update starts
                // over.
                downloading = false
                findViewById<TextView>(R.id.tv_update).text = "立即更新"
                MoveToastUtils.showShort("下载失败，请重试")
            }

            override fun onSuccess() {
                downloading = false
                findViewById<TextView>(R.id.tv_update).text = "立即更新"
                // A download that ends after the dialog was closed by back press also ends here;
                // it is not installed.
                if (!isShowing) return
                install(apk)
                // A forced update keeps the dialog open after launching the installer, so leaving
                // the installer without installing still finds it blocking.
                if (!mustUpdate) dismiss()
            }
        })
    }

    private fun install(apk: File) {
        // The authority must match a FileProvider declared as packageName.fileprovider whose paths
        // cover the apk folder; otherwise getUriForFile throws.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", apk)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // The read grant lets the package installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    override fun getContentViewId(): Int = R.layout.dd_dialog_new_version

    override fun setEnterAnim(): AnimatorSet? = null

    override fun setExitAnim(): AnimatorSet? = null

    /**
     * The dialog width is 80% of the screen width, e.g. 864 px on a 1080 px wide display.
     */
    override fun setWidthScale(): Float = 0.8f

    companion object {
        private const val TAG = "NewVersionDialogMove"
    }
}
