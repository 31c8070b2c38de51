/*
 * Full-screen permission notice whose code selects the text: "0" names the device permission and
 * "1" the storage permission. Once dismiss() has run for its code, show() returns without showing
 * again, and any other code never shows at all. The back key finishes the owner activity instead
 * of closing the dialog.
 */
package com.dormevo.scan.move.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.TextView

import com.dormevo.scan.move.R

class PermissionDialogMove : Dialog {


    private var code: String? = "0"

    private var isDeviceDismissed = false


    private var isStorageDismissed = false


    constructor(context: Context, code: String?) : super(context) {
        this.code = code
    }

    /**
     * Codes other than "0" and "1" leave the layout texts unchanged.
     */
    private fun initView() {
        when (code) {
            "0" -> {
                findViewById<TextView>(R.id.tv_permission_name).text = "设备权限"
                findViewById<TextView>(R.id.tv_permission_content).text = "用于识别设备，进行设备安全保障等功能"
            }
            "1" -> {
                findViewById<TextView>(R.id.tv_permission_name).text = "存储权限"
                findViewById<TextView>(R.id.tv_permission_content).text = "用于缓存图片，存储相关必要信息"
            }
        }

    }


    override fun dismiss() {


        Log.e("Permissdialog", "dismiss:" + System.currentTimeMillis() + " code = " + code)
        // The flags belong to this instance, so a new instance for the same code can be shown
        // again.
        when (code) {
            "0" -> isDeviceDismissed = true
            "1" -> isStorageDismissed = true
        }
        super.dismiss()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.ps_splash_dialog_permission)
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        initView()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        // Returning true for every key consumes all key presses, including back. With no owner
        // activity, the back key does nothing.
        return true
    }

    override fun show() {
        Log.e("Permissdialog", "show:" + System.currentTimeMillis() + " code = " + code)
        when (code) {
            "0" -> {
                if (isDeviceDismissed) return
                super.show()
                // initView runs in onCreate on the first show and again after every show.
                initView()
            }
            "1" -> {
                if (isStorageDismissed) return
                super.show()
                initView()
            }
        }
    }
}
