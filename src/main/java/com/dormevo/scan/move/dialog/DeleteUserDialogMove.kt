/*
 * Shows a dialog that asks the user to withdraw their consent to the privacy policy and user
 * agreement. init wires confirm to call OnClickListen.onClickSure and then close. Cancel only
 * closes. init also builds the message text. The listener can be set through the public property
 * or through setSureListen before confirm is tapped. The dialog is 80% wide and has no enter or
 * exit animation.
 */
package com.dormevo.scan.move.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.ext.click
import com.dormevo.scan.move.util.MoveSpanUtils

/**
 * 删除弹出框
 */

class DeleteUserDialogMove(context: Context) : MoveBaseDialog(context) {

    //点击确认回调
    var onClickListen: OnClickListen? = null

    override fun init() {
        click(findViewById<TextView>(R.id.tv_sure)) {
            onClickListen?.onClickSure()
            dismiss()
        }
        click(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
        // The message is built by concatenating fixed text with the app name from resources,
        // inserted three times. create() writes the result into tv_content each time init runs.
        MoveSpanUtils
            .with(findViewById(R.id.tv_content))
            .append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
            .append(context.getString(R.string.app_name))
            .append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
            .append(context.getString(R.string.app_name))
            .append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
            .append(context.getString(R.string.app_name))
            .append("的服务。确定撤销?")
            .create()
    }

    /**
     * 设置按钮点击监听
     * @param onClickListen OnClickListen
     */
    fun setSureListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    /**
     * 点击事件回调
     */
    interface OnClickListen {
        fun onClickSure()
    }

    /**
     * 加载布局
     * @return Int
     */
    override fun getContentViewId(): Int {
        return R.layout.dd__dialog_delete_user
    }

    /**
     * 入场动画
     * @return AnimatorSet?
     */
    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    /**
     * 出场动画
     * @return AnimatorSet?
     */
    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8F
    }

}
