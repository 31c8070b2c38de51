/*
 * Handles the outcome of saving one captured photo to a given file for the camera activity. On
 * failure it logs the error and shows a retry toast on the UI thread. On success it records the
 * file path in the activity's photo list, then either opens the preview or switches the screen
 * into multi-shot mode. The branch taken depends on the photo count compared with numberTip, the
 * single-shot button's selected state, contentType and the card type text.
 */
package com.dormevo.scan.move.ui.camera

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import com.dormevo.scan.move.R
import com.dormevo.scan.move.util.MoveToastUtils
import com.google.android.material.tabs.TabLayout
import java.io.File

class PhotoSaveCallback(var activity: MoveCameraNewActivity, var file: File) :
    ImageCapture.OnImageSavedCallback {

    override fun onError(exception: ImageCaptureException) {
        Log.e("ComicCameraActivity", "Photo capture failed: " + exception.message)
        exception.printStackTrace()
        activity.runOnUiThread { MoveToastUtils.showShort("拍照失败，请重试") }
    }

    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {

        // Posting to the UI thread keeps the list append and the view changes on the main thread,
        // whichever executor delivers this callback.
        activity.runOnUiThread {
            activity.photos.add(file.absolutePath)
            // Preview opens once the count reaches numberTip, for example on the third saved photo
            // when numberTip is 3, or at once when single-shot is selected.
            if (activity.photos.size == activity.numberTip || activity.findViewById<TextView>(
                    R.id.rb_take_single
                ).isSelected
            ) {
                activity.toPreview()
                if (activity.contentType == 1) {
                    activity.findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                    activity.findViewById<TabLayout>(R.id.tab_function).visibility = View.VISIBLE
                }
            }else {         //显示多张水印
                activity.findViewById<TextView>(R.id.tv_take_more_tip).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.rb_take_single).visibility = View.GONE
                activity.findViewById<RadioButton>(R.id.rb_take_more).visibility = View.GONE
                activity.findViewById<FrameLayout>(R.id.fy_more).visibility = View.VISIBLE
                if (activity.contentType == 1) {
                    activity.findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.tv_number).setText("0/2")
                    activity.findViewById<TextView>(R.id.tv_number).visibility = View.GONE
                    // For the two-sided card types, the second saved photo goes straight to
                    // preview. After the first photo, the overlay image or the 1/2 counter prompts
                    // for the other side.
                    if ((activity.cardType.contains("身份证") || activity.cardType.contains("户口本(双拼)") || activity.cardType.contains("卡证(双拼)")) && activity.photos.size == 2) {
                        activity.toPreview()
                    } else if (activity.cardType.contains("身份证") && activity.photos.size == 1) {
                        activity.findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.ic_card_id_font)
                    } else if (activity.cardType.contains("户口本(双拼)") && activity.photos.size == 1) {
                        activity.findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.ic_hukou_four)
                    } else if (activity.cardType.contains("卡证(双拼)") && activity.photos.size == 1) {
                        activity.findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.tv_number).setText("1/2")
                    }
                }
                // Runs in every multi-shot branch, after the card-type updates above.
                activity.showMorePhoto()
            }
        }
    }

}
