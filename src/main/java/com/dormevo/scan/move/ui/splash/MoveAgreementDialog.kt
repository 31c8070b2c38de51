/*
 * Shows a consent dialog that asks the user to accept the privacy policy and user service
 * agreement before the app goes on. onCreate sets up an untitled, full-width window with a
 * transparent background, then initView builds the message with two tappable links and wires the
 * two buttons. Each link goes through Helper, which stores a click flag in MMKV and opens a web
 * page named by the agreement type. The buttons report to the AgreementCallBack given through
 * setCallBack, which showAgreementDialog sets before showing. Touching outside does not close the
 * dialog, and the back key finishes the owner activity instead.
 */
package com.dormevo.scan.move.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.ui.web.MoveWebHelper
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.MoveSpanUtils

class MoveAgreementDialog : Dialog {
    /**
     * Receives the user's choice. It is replaced by each setCallBack call and read whenever either
     * button is tapped.
     */
    private var mCallBack: AgreementCallBack? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * onAgree runs from the agree button just before the dialog dismisses itself. onDelay runs
     * from the cancel button, and the dialog stays open unless the callback closes it or its
     * activity.
     */
    interface AgreementCallBack {
        fun onAgree()
        fun onDelay()
    }

    fun setCallBack(callBack: AgreementCallBack?) {
        mCallBack = callBack
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, because they can no longer be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dd__app_splash_dialog_agreement_sup)
        setCanceledOnTouchOutside(false)
        // The transparent window background lets the layout's own background be the only visible
        // frame.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "欢迎使用${context.getString(R.string.app_name)}"
        // A transparent highlight keeps a tapped link from flashing a colored box behind its text.
        findViewById<TextView>(R.id.tv_agreement).setHighlightColor(Color.TRANSPARENT)
        // The text is built in pieces. The two bracketed titles get the link color and a click
        // span, and create() finishes the build on tv_agreement.
        MoveSpanUtils.with(findViewById<TextView>(R.id.tv_agreement))
            .append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
            .append("《隐私政策》")
            .setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Helper.showPrivacy(context)
                }

                // super sets the default link color first; this then overrides it with the same
                // color as the foreground and forces the underline on.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }

            })
            .append("和")
            .append("《用户服务协议》")
            .setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Helper.showAgreement(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }

            }).append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。")
            .create()

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the callback is told here; the dialog does not dismiss itself.
                mCallBack!!.onDelay()
            }

        })
        findViewById<TextView>(R.id.tv_agree).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The callback runs first and the dialog closes afterwards.
                mCallBack!!.onAgree()
                dismiss()
            }

        })
    }

    /**
     * Every key is consumed by returning true, so back never cancels the dialog. Back finishes the
     * owner activity when one is set, and all other keys are simply swallowed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ownerActivity != null)
                ownerActivity!!.finish()
        }
        return true
    }

    /**
     * Both methods set agreementDialogIsClick to true before opening the page. The names passed to
     * showWeb are the same ones the splash screen uses as MMKV keys for the downloaded agreement
     * URLs.
     */
    object Helper {
        fun showAgreement(context: Context) {
            MoveMmkvUtil.set("agreementDialogIsClick", true)
            MoveWebHelper.showWeb(context, "user_agreement", "用户协议", 1)
        }

        fun showPrivacy(context: Context) {
            MoveMmkvUtil.set("agreementDialogIsClick", true)
            MoveWebHelper.showWeb(context, "privacy_agreement", "隐私政策", 1)
        }
    }


    companion object {

        /**
         * With a null activity nothing happens. Otherwise the activity becomes the owner, so the
         * back key can finish it.
         */
        fun showAgreementDialog(activity: Activity?, callBack: AgreementCallBack?) {
            var dialog: MoveAgreementDialog? = null
            if (activity != null) {
                dialog = MoveAgreementDialog(activity)
            }
            if (dialog != null) {
                dialog.setCallBack(callBack)
                dialog.ownerActivity = activity
                dialog.show()
            }

        }
    }


}
