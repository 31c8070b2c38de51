/*
 * Shows a confirmation dialog for closing the account in two stages, with texts chosen by step.
 * Step 1 gets one title, button label and message. Any other value gets a second set. Each message
 * is HTML, so Html.fromHtml renders its font span in red. init wires the buttons. The listener can
 * be set through the public property or through setSurekListen, any time before the click.
 */
package com.dormevo.scan.move.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.text.Html
import android.widget.TextView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.ext.click

/**
 * 删除弹出框
 */

class DeleteDialogMove(context: Context, private var step: Int) : MoveBaseDialog(context) {

    //点击确认回调
    var onClickListen: OnClickListen? = null

    override fun init() {
        // Only the exact value 1 picks the first set, so 0, 2 or a negative step all show the
        // second set.
        if (step == 1) {
            val content = "我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销"
            findViewById<TextView>(R.id.tv_sure).text = "确定"
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(content)
        } else {
            val content = "注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理"
            findViewById<TextView>(R.id.tv_sure).text = "注销"
            findViewById<TextView>(R.id.tv_title).text = "注销提示"
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(content)
        }

        // The listener runs before dismiss. With no listener set, confirm only closes the dialog,
        // just like cancel.
        click(findViewById<TextView>(R.id.tv_sure)) {
            onClickListen?.onClickAgree()
            dismiss()
        }
        click(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
    }

    /**
     * 设置按钮点击监听
     * @param onClickListen OnClickListen
     */
    fun setSurekListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    /**
     * 点击事件回调
     */
    interface OnClickListen {
        fun onClickAgree()
    }

    /**
     * 加载布局
     * @return Int
     */
    override fun getContentViewId(): Int {
        return R.layout.dd__dialog_delete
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
