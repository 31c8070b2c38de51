/*
 * Lets the user retake the image shown in the preview pager. Each click shows the activity's
 * shared confirmation dialog; on confirm, the current pager page is recorded and the camera screen
 * is opened for a result.
 */
package com.dormevo.scan.move.ui.camera

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.dormevo.scan.move.R
import com.dormevo.scan.move.dialog.MoveCommonTipDialog
import com.dormevo.scan.move.util.MoveRxUtils

class AginShootListener(private val activity: MovePhotoPreviewActivity):MoveRxUtils.OnEvent{
    override fun onEventClick() {
        // The dialog is stored on the activity and created only once, so later clicks reuse the
        // same instance.
        if (activity.commonTipDialog == null) {
            activity.commonTipDialog = MoveCommonTipDialog(activity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")
        }
        // The confirm listener is set again on every click, so a confirm always runs this retake
        // action.
        activity.commonTipDialog!!.setConfirmListen(object : MoveCommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                if (activity.photos != null){
                    // This stores the pager's current page as aginIndex; if photos is null,
                    // aginIndex keeps its previous value.
                    activity.aginIndex = (activity.findViewById<ViewPager2>(R.id.imgs_viewpager)).currentItem
                }

                val intent = Intent(activity, MoveCameraNewActivity::class.java)
                intent.putExtra("contentType",activity.contentType).putExtra("isagin",1)
                    .putExtra("isSelectorqNumber",1).putExtra("cardType",activity.cardType)
                // Request code 600 marks this launch in the activity's result callback.
                activity.startActivityForResult(intent, 600)
            }
        })
        activity.commonTipDialog!!.show()
        // Title and message are set again after show() so a reused instance shows the retake
        // wording.
        activity.commonTipDialog!!.setTitle("重拍替换")
        activity.commonTipDialog!!.setType("重拍替换将删除当前图片，确定重拍吗？")
    }

}
