/*
 * Handles a business-license recognition result on the preview screen. If the response has
 * words_result, it opens the result screen with that data and typeResult 1. Otherwise it shows a
 * tip dialog whose confirm closes the preview. Either way, the activity's progress dialog is
 * dismissed.
 */
package com.dormevo.scan.move.ui.camera

import android.content.Intent
import androidx.lifecycle.Observer
import com.dormevo.scan.move.bean.BusinessLicenseResponse
import com.dormevo.scan.move.dialog.IKnowTipDialogMove

class BusinessLicenseObserver(val activity: MovePhotoPreviewActivity) :
    Observer<BusinessLicenseResponse> {
    override fun onChanged(businessLicenseResponse: BusinessLicenseResponse?) {
        if (businessLicenseResponse?.words_result != null) {
            val intent = Intent(
                activity,
                MovePhotoResultActivity::class.java
            ).putExtra("typeResult", 1)
                .putExtra(
                    "businessLicenseResult",
                    businessLicenseResponse?.words_result
                )

            // Request code 777 marks this launch in the preview activity's result handling.
            activity.startActivityForResult(
                intent, 777
            )
        } else {
            // The tip dialog is built once and kept on the activity, but its confirm listener is
            // set again each time.
            if (activity.iKnowTipDialogXT == null) {
                activity.iKnowTipDialogXT = IKnowTipDialogMove(
                    activity
                )
            }
            activity.iKnowTipDialogXT!!.setConfirmListen(object : IKnowTipDialogMove.OnClickListen {
                override fun onClickConfrim() {
                    activity.finish()
                }
            })
            activity.iKnowTipDialogXT!!.show()
        }
        activity.dialog?.dismiss()
    }

}
