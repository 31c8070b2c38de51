/*
 * Runs a timed cooling screen that chains up to three countdowns before opening
 * MovePhoneColingFinshActivity. initView picks the path from the time saved under
 * start_cooling_time: within 30 minutes it shows an animation and a 3-second timer, otherwise
 * getAppList lists icons and starts a 2-second timer whose end calls scanProces. scanProces fills
 * a 14-step list and starts a 14-second timer that marks one step per tick and raises the progress
 * label. startTimer's onFinish dispatches on the type argument, and only the type 2 path stores a
 * new start_cooling_time and sets result 301.
 */
package com.dormevo.scan.move.ui.cooling

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.ui.base.MoveBaseActivity
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.view.MoveNumberAnimTextView

import java.util.Date

class MovePhoneCoolingActivity : MoveBaseActivity(){
    /**
     * Holds the countdown most recently started by startTimer; each call replaces the reference.
     */
    var cdTimer: CountDownTimer? = null
    /**
     * Icons shown in ry_app; the adapter is handed this same list before getAppList fills it.
     */
    var appIcons = mutableListOf<Drawable>()
    private val mAdapter by lazy { MoveAppListAdapter(this@MovePhoneCoolingActivity) }
    private fun getAppList() {
        findViewById<TextView>(R.id.tv_scan_tip).setText("正在扫描中")
        val ryapp = findViewById<RecyclerView>(R.id.ry_app)
        ryapp.adapter = mAdapter
        mAdapter.setNewInstance(appIcons)
        val packs = packageManager.getInstalledPackages(0)
        for (i in packs.indices) {
            val packageInfo = packs[i]
            val appInfo = packageInfo.applicationInfo
            // Packages with FLAG_SYSTEM set are skipped, so only non-system apps contribute icons.
            if (appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                continue
            }
            val icon = appInfo.loadIcon(packageManager)
            // Caps the list at 24 icons; the check runs after loadIcon, so a 25th icon is loaded
            // and then dropped.
            if(appIcons.size == 24) break
            appIcons.add(icon)
            mAdapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.tv_scan_tip).setText("正在清理运行程序")
        findViewById<MoveNumberAnimTextView>(R.id.tV_scan_progress).setText("20%")
        // Type 3: when this 2-second countdown ends, onFinish moves on to scanProces.
        startTimer(2000, 3)
    }

    private fun scanProces() {
        findViewById<TextView>(R.id.tv_scan_tip).setText("手机CPU硬件降温")
        val ryapp = findViewById<RecyclerView>(R.id.ry_app)
        ryapp.visibility = View.GONE
        val ryPhoneCpu = findViewById<RecyclerView>(R.id.ry_phone_cpu)
        ryPhoneCpu.visibility = View.VISIBLE
        // Only the first step starts complete; onTick marks the rest by index against a hard-coded
        // 14, so this list must keep 14 entries.
        cpuses.add(MovePhoneCpuScanBean("正在初始化手机内存控制程序", true))
        cpuses.add(MovePhoneCpuScanBean("正在进行手机内存检测", false))
        cpuses.add(MovePhoneCpuScanBean("The program began to work", false))
        cpuses.add(MovePhoneCpuScanBean("phone menory performance test", false))
        cpuses.add(MovePhoneCpuScanBean("Memory framents are finishing", false))
        cpuses.add(MovePhoneCpuScanBean("Adjusting performance", false))
        cpuses.add(MovePhoneCpuScanBean("Re acquisition memory data", false))
        cpuses.add(MovePhoneCpuScanBean("正在初始化显示芯片散热程序", false))
        cpuses.add(MovePhoneCpuScanBean("正在进行显示芯片检测", false))
        cpuses.add(MovePhoneCpuScanBean("Display chip proofreading", false))
        cpuses.add(MovePhoneCpuScanBean("Display chip performance test", false))
        cpuses.add(MovePhoneCpuScanBean("Test are intelligent", false))
        cpuses.add(MovePhoneCpuScanBean("The intelligent control", false))
        cpuses.add(MovePhoneCpuScanBean("Re read the display chip data", false))
        ryPhoneCpu.adapter = mPhohoCpuAdapter
        mPhohoCpuAdapter.setNewInstance(cpuses)
        startTimer(14000, 2)
    }

    private val mPhohoCpuAdapter by lazy { MovePhohoCpuAdapter(this) }

    var cpuses = mutableListOf<MovePhoneCpuScanBean>()

    private fun startTimer(time: Long, type: Int) {
        // Shared by every tick of this timer; it grows only on type 2 ticks past step 6.
        var progress = 30
        cdTimer = object : CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (type == 2) {
                    // One scan step is completed per elapsed second
                    val second = 14 - (millisUntilFinished / 1000).toInt()
                    // Keeps the index inside cpuses; a tick with 9,500 ms left gives 9500 / 1000 =
                    // 9 and second = 14 - 9 = 5, marking the sixth step.
                    if (second < 14) {
                        cpuses[second].isComplate = true
                        mPhohoCpuAdapter.notifyItemChanged(second)
                        findViewById<RecyclerView>(R.id.ry_phone_cpu).smoothScrollToPosition(second)
                        if (second == 3) {
                            findViewById<MoveNumberAnimTextView>(R.id.tV_scan_progress).setText("25%")
                        } else if (second == 6) {
                            findViewById<MoveNumberAnimTextView>(R.id.tV_scan_progress).setText("30%")
                        } else if (second > 6) {
                            // From step 7 on each tick adds 10, so the first such tick shows 40%.
                            progress += 10
                            findViewById<MoveNumberAnimTextView>(R.id.tV_scan_progress).setText("$progress%")
                        }
                    }
                }

            }

            override fun onFinish() {
                // Skips opening the next screen when the activity is already closing.
                if (isFinishing) return
                if (type == 3) {
                    scanProces()
                } else if (type == 2) {
                    // Saving the end time here is what sends initView down the 3-second path for
                    // the next 30 minutes.
                    MoveMmkvUtil.set("start_cooling_time", System.currentTimeMillis())
                    setResult(301, Intent())
                    startActivity(
                        Intent(
                            this@MovePhoneCoolingActivity,
                            MovePhoneColingFinshActivity::class.java
                        ).putExtra("type", 1)
                    )
                    finish()
                } else {
                    // Type 1, the recently cooled path, opens the finish screen with type 0 and
                    // stores no time.
                    startActivity(
                        Intent(
                            this@MovePhoneCoolingActivity,
                            MovePhoneColingFinshActivity::class.java
                        ).putExtra("type", 0)
                    )
                    finish()
                }

            }
        }
        cdTimer?.start()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_phone_cooling
    }

    override fun initView(savedInstanceState: Bundle?) {
        MoveStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_cooling))
        // Compares elapsed milliseconds against 30 * 60 * 1000 = 1,800,000.
        if (Date().time - MoveMmkvUtil.getLong("start_cooling_time") < 30 * 60 * 1000) {
            findViewById<RelativeLayout>(R.id.al_scan).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lav_cooling).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cooling_one).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cooling_two).visibility = View.VISIBLE
            startTimer(3000, 1)
        } else {
            findViewById<RelativeLayout>(R.id.al_scan).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.lav_cooling).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cooling_one).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cooling_two).visibility = View.GONE
            getAppList()
        }
    }

    override fun initData() {
    }

    /**
     * Back presses are ignored, so the screen leaves only through a timer's onFinish.
     */
    override fun onBackPressed() {
    }
}
