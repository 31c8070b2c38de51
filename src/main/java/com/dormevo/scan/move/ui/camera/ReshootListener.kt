/*
 * Handles the retake button on the preview screen. It asks for confirmation in a tip dialog kept
 * on the activity. On confirm, it opens the camera in retake mode with request code 600, passing
 * along the activity's content and card types.
 */
package com.dormevo.scan.move.ui.camera

import android.content.Intent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.dormevo.scan.move.R
import com.dormevo.scan.move.dialog.MoveCommonTipDialog

class ReshootListener(val activity: MovePhotoPreviewActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.commonTipDialog == null) {
            activity.commonTipDialog = MoveCommonTipDialog(activity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
        }
        activity.commonTipDialog!!.setConfirmListen(object : MoveCommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                // The current pager position is recorded as the page to replace only when photos
                // are loaded.
                if (activity.photos != null) {
                    val imgViewPager = activity.findViewById<ViewPager2>(R.id.imgs_viewpager)
                    activity.aginIndex = imgViewPager.currentItem
                }
                val intent = Intent(
                    activity,
                    MoveCameraNewActivity::class.java
                ).putExtra("contentType", activity.contentType)
                    .putExtra("isagin", 1).putExtra("isSelectorqNumber", 1)
                    .putExtra("cardType", activity.cardType)
                activity.startActivityForResult(intent, 600)
            }
        })
        activity.commonTipDialog!!.show()
        // Title and message are applied again after each show, including when an existing dialog
        // is reused.
        activity.commonTipDialog!!.setTitle("重拍替换")
        activity.commonTipDialog!!.setType("重拍替换将删除当前图片，确定重拍吗？")
    }

}
