/*
 * Handles the confirm action for the two single-image recognition types, 3 and 4, and uses only
 * the first photo path. Each branch shows the progress dialog and runs a Luban compression of that
 * path. On success it asks OcrUtilSup for an access token, Base64-encodes the image bytes read
 * from the first path into an "image" form entry, and hands the token and map to the activity's
 * mViewModel. A compression error, a missing token or an exception while reading or encoding ends
 * with the dialog dismissed. Other content types do nothing.
 */
package com.dormevo.scan.move.ui.camera

import android.util.Base64
import com.dormevo.scan.move.dialog.ProgressDialogMove
import com.dormevo.scan.move.ui.zsscan.OcrUtilSup
import com.dormevo.scan.move.util.MoveFileUtils
import com.dormevo.scan.move.util.MoveRxUtils
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.HashMap

/**
 * Keeps no state of its own; the shared state, such as dialog and photos, lives on the activity.
 */
internal class ImmediateVerifyListener (private val activity: MovePhotoPreviewActivity) :
    MoveRxUtils.OnEvent {
    override fun onEventClick() {
    // Each branch shows the dialog before compression starts, so progress is visible while Luban
    // runs.
    when (activity.contentType) {
        3 ->           //红酒扫描
            {
                if (activity.dialog == null) {
                    activity.dialog = ProgressDialogMove(activity)
                }
                activity.dialog!!.showDialog(activity.supportFragmentManager)
                // ignoreBy(100) leaves images of 100 KB or less uncompressed; only index 0 is
                // processed, so any further photos are not sent.
                Luban.with(activity).load(activity.photos!!.paths!![0])
                    .ignoreBy(100).setCompressListener(object : OnCompressListener {
                        override fun onStart() {

                        }

                        override fun onSuccess(file: File) {
                            // Passes null for the init listener and uses the token callback
                            // instead, because the request needs the token itself.
                            OcrUtilSup.initOcr(activity, null,object :
                                OcrUtilSup.TokenListener{
                                override fun onResult(token: String?) {
                                    try {
                                        // NO_WRAP produces Base64 with no line breaks, so the
                                        // whole image fits in one map value; the bytes are read
                                        // from photos.paths[0].
                                        val imageBase64 =
                                            String(Base64.encode(MoveFileUtils.readFileByBytes(activity.photos!!.paths!![0]),Base64.NO_WRAP))
                                        var map= HashMap<String,String>()
                                        map.put("image",imageBase64)
                                        // With a null or empty token no request is sent and the
                                        // progress dialog is dismissed.
                                        if(!token.isNullOrEmpty()) {
                                            // On this path the dialog stays open here, and the
                                            // request's outcome is handled through mViewModel.
                                            activity.mViewModel.redWine(token, map)
                                        } else activity.runOnUiThread { activity.dialog?.dismiss() }
                                    } catch (e: Exception) {
                                        // Any exception in this block, for example while reading
                                        // the file, closes the dialog.
                                        e.printStackTrace()
                                        activity.dialog?.dismiss()
                                    }
                                }
                            })
                        }

                        // A compression error makes no request and dismisses the dialog.
                        override fun onError(e: Throwable) {
                            activity.dialog?.dismiss()
                        }
                    }).launch()

            }
        4 ->            //营业执照
            {
                if (activity.dialog == null) {
                    activity.dialog = ProgressDialogMove(activity)
                }
                activity.dialog!!.showDialog(activity.supportFragmentManager)
                // Same compression as case 3, applied to the first photo only.
                Luban.with(activity).load(activity.photos!!.paths!![0])
                    .ignoreBy(100).setCompressListener(object : OnCompressListener {
                        override fun onStart() {

                        }

                        override fun onSuccess(file: File) {
                            OcrUtilSup.initOcr(activity, null,object :
                                OcrUtilSup.TokenListener{
                                override fun onResult(token: String?) {
                                    try {
                                        val imageBase64 =
                                            String(Base64.encode(MoveFileUtils.readFileByBytes(activity.photos!!.paths!![0]),Base64.NO_WRAP))
                                        var map= HashMap<String,String>()
                                        map.put("image",imageBase64)
                                        // As in case 3, a missing token sends no request and
                                        // dismisses the dialog.
                                        if(!token.isNullOrEmpty()){
                                            // Differs from case 3 only in which view model call is
                                            // made.
                                            activity.mViewModel.businessLicense(token,map)
                                        } else activity.runOnUiThread { activity.dialog?.dismiss() }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        activity.dialog?.dismiss()
                                    }
                                }
                            })
                        }

                        override fun onError(e: Throwable) {
                            activity.dialog?.dismiss()
                        }
                    }).launch()

            }
    }
    }
}
