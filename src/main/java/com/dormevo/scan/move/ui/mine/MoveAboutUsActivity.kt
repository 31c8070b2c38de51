/*
 * A static about screen: initView lets the back icon close the activity, and initData pads the top
 * bar for the status bar, calls darkMode with false, and fills in the title and version text.
 */
package com.dormevo.scan.move.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.ui.base.MoveBaseActivity
import com.dormevo.scan.move.util.MoveAppUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil

class MoveAboutUsActivity : MoveBaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.dd__activity_about_us_sup
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        MoveStatusBarUtil.setPaddingSmart(this@MoveAboutUsActivity, findViewById(R.id.rl_top))
        MoveStatusBarUtil.darkMode(this@MoveAboutUsActivity, false)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "关于我们"
        val tvVersion = findViewById<TextView>(R.id.tv_version)
        // The version name gets a "V" prefix, so a version name of 1.2.0 shows as V1.2.0.
        tvVersion.text = "V"+ MoveAppUtils.getAppVersionName()
    }
}
