/*
 * Exports the previewed photos through a TextDCDialogMove built from the current time and the
 * photos' qrtext. A non-empty path returned by the dialog shows a toast and is handed to
 * MoveShareFileScan.openPdfByApp; if photos is null, the click does nothing.
 */
package com.dormevo.scan.move.ui.camera

import android.widget.Toast
import com.dormevo.scan.move.dialog.TextDCDialogMove
import com.dormevo.scan.move.ui.zsscan.MoveShareFileScan
import com.dormevo.scan.move.util.MoveRxUtils
import java.io.File

class ExportListener(private val activity: MovePhotoPreviewActivity): MoveRxUtils.OnEvent {
    override fun onEventClick() {
        activity.photos?.also { photos ->
            val dialog = TextDCDialogMove(activity, System.currentTimeMillis(), photos.qrtext)
            dialog.setOnSelectButtonListener(object : TextDCDialogMove.OnSelectButtonListener {
                override fun sure(path: String) {
                    // An empty path produces no toast and opens no file.
                    if (path.isNotEmpty()) {
                        Toast.makeText(activity.application, "导出成功!", Toast.LENGTH_SHORT).show()
                        MoveShareFileScan.openPdfByApp(activity, File(path))
                    }
                }
            })
            dialog.show()
        }
    }
}
