/*
 * Shows the result page after cooling. The type extra chooses between a nothing-to-optimize
 * message and a reported temperature drop derived from MoveAC's current temperature.
 */
package com.dormevo.scan.move.ui.cooling

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.config.MoveAC
import com.dormevo.scan.move.ui.base.MoveBaseActivity
import com.dormevo.scan.move.util.MoveStatusBarUtil
import java.util.Random

class MovePhoneColingFinshActivity : MoveBaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_phone_coling_finish
    }

    override fun initView(savedInstanceState: Bundle?) {
        MoveStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // A missing type extra defaults to 0, which takes the nothing-to-optimize branch.
        var type = intent.getIntExtra("type", 0)
        if (type == 0) {
            //已经降温不需要降温
            findViewById<TextView>(R.id.tv_tip).visibility = View.GONE

            findViewById<TextView>(R.id.tv_tem).text = "无可优化项目，稍后再来吧～"
            findViewById<ImageView>(R.id.iv_tip).setImageResource(R.mipmap.iv_coling_finish_one)

        } else {
            var value = 0
            if (MoveAC.getInstance().tem.toInt() in 30..40) {
                // nextInt(2) returns 0 or 1, so a temperature of 30–40° reports a 1 or 2 degree
                // drop and one above 40° reports 4 or 5. Below 30° the value stays 0.
                value = Random().nextInt(2) + 1
            } else {
                if (MoveAC.getInstance().tem.toInt() > 40) {
                    value = Random().nextInt(2) + 4
                }
            }


            findViewById<TextView>(R.id.tv_tem).text = "成功降温${value}°C"
        }


    }

    override fun initData() {
    }
}
