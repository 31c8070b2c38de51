/*
 * Hosts the app's main screen, in which four bottom tabs switch fragments inside one container and
 * a centre button opens the camera. Each tab fragment is created and added on its first selection,
 * and is then only hidden or shown, so it keeps its state across tab switches. A tab click runs in
 * a fixed order: reset every tab's look, hide all fragments, add or show the chosen fragment, mark
 * its tab, then commit. A shortcut name passed in the "intent" extra, at launch or later, checks
 * the network and the OCR token before the camera opens. A second back press within two seconds
 * finishes the activity.
 */
package com.dormevo.scan.move.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.gyf.immersionbar.ImmersionBar

import com.dormevo.scan.move.R
import com.dormevo.scan.move.config.MoveAppConfig
import com.dormevo.scan.move.ui.account.MoveAccountFragment
import com.dormevo.scan.move.ui.base.MoveBaseActivity
import com.dormevo.scan.move.ui.camera.MoveCameraNewActivity
import com.dormevo.scan.move.ui.home.MoveConstellationFragment
import com.dormevo.scan.move.ui.home.MoveHomeFragmentScan
import com.dormevo.scan.move.ui.mine.MoveMineDocumentFragment
import com.dormevo.scan.move.ui.translate.MoveCameraTranslateActivity
import com.dormevo.scan.move.ui.zsscan.MoveFileUtilSup
import com.dormevo.scan.move.ui.zsscan.OcrUtilSup
import com.dormevo.scan.move.util.isInternetAvailable
import com.dormevo.scan.move.util.MoveObjectUtils
import com.dormevo.scan.move.vm.MoveMainViewModelSup
import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.io.File

/**
 * Main activity. The selected tab is tracked only by the isSelected flag on its bottom-bar view,
 * not by a field.
 */
class MoveMainActivity : MoveBaseActivity() {
    private val REQUEST_CODE_GENERAL_BASIC_MAIN = 102
    private val REQUEST_CODE_SCAN_MAIN = 104
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always counts as more than 2000 ms after it.
     */
    private var firstTime: Long = 0
    /**
     * The tab fragments stay null until their tab is first chosen; hideFragment skips the null
     * ones because they were never added.
     */
    private var homeFragment: MoveHomeFragmentScan? = null
    private var mineDocumentFragment: MoveMineDocumentFragment? = null
    private var accountFragment: MoveAccountFragment? = null
    private var lastPosition = 0
    /**
     * Set to the current time at the start of initView.
     */
    var loadTime: Long = 0
    private var constellationFragment: MoveConstellationFragment? = null
    // The activity's view model, shared with its tab fragments.
    val shareVm: MoveMainViewModelSup? by lazy { getViewModel<MoveMainViewModelSup>() }
    override fun setLayoutId(): Int {
        return R.layout.dd__activity_main_sup
    }

    override fun initData() {}
    /**
     * Queues a hide for each tab fragment that exists, so the caller's transaction can then show
     * exactly one. It only adds operations to the transaction; the caller must still commit it.
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment!!)
        }
        if (mineDocumentFragment != null) {
            transaction.hide(mineDocumentFragment!!)
        }
        if (accountFragment != null) {
            transaction.hide(accountFragment!!)
        }
        if (constellationFragment != null) {
            transaction.hide(constellationFragment!!)
        }
    }

    /**
     * Adds the home fragment to the container and marks the first tab as selected. homeFragment
     * must already be set, which initView does before calling this.
     */
    private fun setDefaultFragment() {
        // The status bar is set to dark icons here and again on every tab switch.
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        val transaction: FragmentTransaction =
            // 获取fragmentManager
            supportFragmentManager
                // 开启fragment事务。
                .beginTransaction()
        // Only the home fragment is added here. The other tabs add their fragments lazily in their
        // click handlers.
        transaction.add(R.id.fl_container,  homeFragment!!)
        transaction.commit() // 提交
        val tv_one = findViewById<TextView>(R.id.tv_one)
        tv_one.setTextColor(getResources().getColor(R.color.colorAccent))
        val iv_one = findViewById<ImageView>(R.id.iv_one)
        iv_one.setImageResource(R.mipmap.icon_home_selector)
        val ll_one = findViewById<LinearLayout>(R.id.ll_one)
        ll_one.setSelected(true)
    }

    /**
     * Maps a shortcut name to a camera mode. Example: "TextScan" gives contentType 2 and opens the
     * camera. "PhotographScan" gives 6 and goes to the translate camera instead. An unknown name
     * keeps 0, the same as "DCScan".
     */
    private fun toCamera(shortcut: String) {
        var contentType = 0
        when (shortcut) {
            "DocumentScan" -> contentType = 1
            "TextScan" -> contentType = 2
            "DCScan" -> contentType = 0
            "PhotographScan" -> contentType = 6
        }
        // The translate screen is started without a save path and without waiting for a result.
        if (contentType == 6) {
            startActivity(Intent(this, MoveCameraTranslateActivity::class.java))
        } else {
            val intent: Intent = Intent(this@MoveMainActivity, MoveCameraNewActivity::class.java)
            // The camera is handed the absolute path of the file it should save to, and it is
            // started for a result with request code 102.
            val fileSave: File = MoveFileUtilSup.getSaveFile(this)
            intent.putExtra("outputFilePath", fileSave.absolutePath)
            intent.putExtra("contentType", "general")
            intent.putExtra("contentType", contentType)
            startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC_MAIN)
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Puts all bottom-bar items in their unselected state: grey text, plain icons, and the
     * selected flag cleared, including on the centre camera icon. Each tab handler calls this
     * first and then highlights only its own tab.
     */
    private fun updateDefault() {
        val ll_one = findViewById<LinearLayout>(R.id.ll_one)
        ll_one.setSelected(false)
        val ll_two = findViewById<LinearLayout>(R.id.ll_two)
        ll_two.setSelected(false)
        val iv_three = findViewById<ImageView>(R.id.iv_three)
        iv_three.setSelected(false)
        val ll_four = findViewById<LinearLayout>(R.id.ll_four)
        ll_four.isSelected = false
        val ll_five = findViewById<LinearLayout>(R.id.ll_five)
        ll_five.isSelected = false
        val tv_one = findViewById<TextView>(R.id.tv_one)
        tv_one.setTextColor(getResources().getColor(R.color.color_cccccc))
        val tv_two = findViewById<TextView>(R.id.tv_two)
        tv_two.setTextColor(getResources().getColor(R.color.color_cccccc))
        val tv_four = findViewById<TextView>(R.id.tv_four)
        tv_four.setTextColor(getResources().getColor(R.color.color_cccccc))
        val tv_five = findViewById<TextView>(R.id.tv_five)
        tv_five.setTextColor(getResources().getColor(R.color.color_cccccc))
        val iv_one = findViewById<ImageView>(R.id.iv_one)
        iv_one.setImageResource(R.mipmap.icon_home)
        val iv_two = findViewById<ImageView>(R.id.iv_two)
        iv_two.setImageResource(R.mipmap.icon_document)
        val iv_four = findViewById<ImageView>(R.id.iv_four)
        iv_four.setImageResource(R.mipmap.icon_account)
        val iv_five = findViewById<ImageView>(R.id.iv_five)
        iv_five.setImageResource(R.mipmap.icon_constellation)
    }

    /**
     * Runs the home fragment setup before wiring the click listeners, so the first tab is already
     * selected when any click arrives.
     */
    override fun initView(savedInstanceState: Bundle?) {
        loadTime = System.currentTimeMillis()
        // A home fragment that already exists is reused rather than replaced.
        if (homeFragment == null) {
            homeFragment = MoveHomeFragmentScan()
        }
        setDefaultFragment()
        val ll_one = findViewById<LinearLayout>(R.id.ll_one)
        ll_one.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clicking the tab that is already selected does nothing. Without this check, the
                // same fragment would be hidden and shown again, and the tab would be restyled for
                // no reason.
                if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
                    return
                }
                val transaction: FragmentTransaction =
                    // 获取fragmentManager
                    supportFragmentManager
                        // 开启fragment事务。
                        .beginTransaction()
                updateDefault()
                hideFragment(transaction)
                ImmersionBar.with(this@MoveMainActivity).statusBarDarkFont(true).init()
                // The home fragment can still be null here only if initView did not create it.
                // Otherwise it was added by setDefaultFragment and is just shown.
                if (homeFragment == null) {
                    homeFragment = MoveHomeFragmentScan()
                    transaction.add(R.id.fl_container,  homeFragment!!)
                } else {
                    transaction.show( homeFragment!!)
                }
                val tv_one = findViewById<TextView>(R.id.tv_one)
                tv_one.setTextColor(getResources().getColor(R.color.colorAccent))
                val iv_one = findViewById<ImageView>(R.id.iv_one)
                iv_one.setImageResource(R.mipmap.icon_home_selector)
                val ll_one = findViewById<LinearLayout>(R.id.ll_one)
                ll_one.setSelected(true)
                transaction.commit() // 提交
                // The home tab uses a white content background; the other three tabs use the light
                // grey one.
                val ly_content: LinearLayout = findViewById<LinearLayout>(R.id.ly_content)
                ly_content.setBackgroundColor(getResources().getColor(R.color.color_FFFFFF))
            }
        })
        val ll_two: LinearLayout = findViewById<LinearLayout>(R.id.ll_two)
        ll_two.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
                    return
                }
                val transaction: FragmentTransaction =
                    // 获取fragmentManager
                    supportFragmentManager
                        // 开启fragment事务。
                        .beginTransaction()
                updateDefault()
                hideFragment(transaction)
                ImmersionBar.with(this@MoveMainActivity).statusBarDarkFont(true).init()
                // The first selection creates and adds the fragment. Later selections only show
                // it, because adding the same instance a second time would fail.
                if (mineDocumentFragment == null) {
                    mineDocumentFragment = MoveMineDocumentFragment()
                    transaction.add(R.id.fl_container,  mineDocumentFragment!!)
                } else {
                    transaction.show( mineDocumentFragment!!)
                }
                val tv_two = findViewById<TextView>(R.id.tv_two)
                tv_two.setTextColor(getResources().getColor(R.color.colorAccent))
                val iv_two = findViewById<ImageView>(R.id.iv_two)
                iv_two.setImageResource(R.mipmap.icon_document_selector)
                val ll_two = findViewById<LinearLayout>(R.id.ll_two)
                ll_two.setSelected(true)
                transaction.commit() // 提交
                val ly_content: LinearLayout = findViewById<LinearLayout>(R.id.ly_content)
                ly_content.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5))
            }
        })
        // The centre icon is not a tab. It changes no selection and no fragment, and it opens the
        // camera in mode 0 with no save path and no result expected.
        val iv_three: ImageView = findViewById<ImageView>(R.id.iv_three)
        iv_three.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent: Intent = Intent(this@MoveMainActivity, MoveCameraNewActivity::class.java)
                intent.putExtra("contentType", 0)
                startActivity(intent)
            }
        })
        val ll_four: LinearLayout = findViewById<LinearLayout>(R.id.ll_four)
        ll_four.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
                    return
                }
                val transaction: FragmentTransaction =
                    // 获取fragmentManager
                    supportFragmentManager
                        // 开启fragment事务。
                        .beginTransaction()
                updateDefault()
                hideFragment(transaction)
                ImmersionBar.with(this@MoveMainActivity).statusBarDarkFont(true).init()
                // Same lazy add-or-show pattern as the other tabs, here for the account fragment.
                if (accountFragment == null) {
                    accountFragment = MoveAccountFragment()
                    transaction.add(R.id.fl_container,  accountFragment!!)
                } else {
                    transaction.show( accountFragment!!)
                }
                val tv_four = findViewById<TextView>(R.id.tv_four)
                tv_four.setTextColor(getResources().getColor(R.color.colorAccent))
                val iv_four = findViewById<ImageView>(R.id.iv_four)
                iv_four.setImageResource(R.mipmap.icon_account_selector)
                val ll_four = findViewById<LinearLayout>(R.id.ll_four)
                ll_four.setSelected(true)
                transaction.commit() // 提交
                val ly_content: LinearLayout = findViewById<LinearLayout>(R.id.ly_content)
                ly_content.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5))
            }
        })
        val ll_five: LinearLayout = findViewById<LinearLayout>(R.id.ll_five)
        ll_five.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (findViewById<LinearLayout>(R.id.ll_five).isSelected) {
                    return
                }
                val transaction: FragmentTransaction =
                    // 获取fragmentManager
                    supportFragmentManager
                        // 开启fragment事务。
                        .beginTransaction()
                updateDefault()
                hideFragment(transaction)
                ImmersionBar.with(this@MoveMainActivity).statusBarDarkFont(true).init()
                // Same lazy add-or-show pattern, here for the constellation fragment.
                if (constellationFragment == null) {
                    constellationFragment = MoveConstellationFragment()
                    transaction.add(R.id.fl_container,  constellationFragment!!)
                } else {
                    transaction.show( constellationFragment!!)
                }
                val tv_five = findViewById<TextView>(R.id.tv_five)
                tv_five.setTextColor(getResources().getColor(R.color.colorAccent))
                val iv_five = findViewById<ImageView>(R.id.iv_five)
                iv_five.setImageResource(R.mipmap.icon_constellation_selector)
                val ll_five = findViewById<LinearLayout>(R.id.ll_five)
                ll_five.setSelected(true)
                transaction.commit() // 提交
                val ly_content: LinearLayout = findViewById<LinearLayout>(R.id.ly_content)
                ly_content.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5))
            }
        })
    }

    /**
     * Two presses are needed to exit. Example: a press at 10,000 ms shows the toast and stores
     * that time. A press at 11,500 ms is 1,500 ms later, within 2,000, so the activity finishes. A
     * press at 12,500 ms would instead show the toast again and restart the window.
     */
    override fun onBackPressed() {
        val now: Long = System.currentTimeMillis()

        if (now - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = now
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch from a shortcut names the scan type in the "intent" string extra. Names other
        // than the four listed are ignored.
        val shortcut: String? = getIntent().getStringExtra("intent")
        if (MoveObjectUtils.isNotEmpty(shortcut)) {
            if (shortcut != null) {
                when (shortcut) {
                    "DocumentScan", "TextScan", "DCScan", "PhotographScan" -> {
                        // Without a network connection, a toast is shown and onCreate returns
                        // before the camera is opened.
                        if (!isInternetAvailable()) {
                            Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
                            return
                        }
                        // If no OCR token is held yet, OCR is initialised first and the camera
                        // opens only from the callback, and only on success. With a token already
                        // present, the camera opens at once.
                        if (!MoveAppConfig.hasGotToken()) {
                            OcrUtilSup.initOcr(this, object : OcrUtilSup.InitListener {
                                override fun onResult(isSuccess: Boolean?) {
                                    if (isSuccess!!) {
                                        toCamera(shortcut)
                                    }
                                }
                            })
                        } else {
                            toCamera(shortcut)
                        }
                    }
                }
            }
            // Removing the extra means later reads of the activity's intent no longer see the
            // shortcut.
            getIntent().removeExtra("intent")
        }
    }

    @SuppressLint("MissingSuperCall")
    public override fun onSaveInstanceState(outState: Bundle) {
        // Does not call super, so no instance state is saved
    }

    /**
     * Handles a shortcut delivered to an activity that is already running, with the same network
     * and token checks as onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The shortcut is read from the newly delivered intent, not from the one the activity was
        // started with.
        val shortcut: String? = intent!!.getStringExtra("intent")
        if (MoveObjectUtils.isNotEmpty(shortcut)) {
            if (shortcut != null) {
                when (shortcut) {
                    "DocumentScan", "TextScan", "DCScan", "PhotographScan" -> {
                        if (!isInternetAvailable()) {
                            Toast.makeText(this, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
                            return
                        }
                        if (!MoveAppConfig.hasGotToken()) {
                            OcrUtilSup.initOcr(this, object : OcrUtilSup.InitListener {
                                override fun onResult(isSuccess: Boolean?) {
                                    if (isSuccess!!) {
                                        toCamera(shortcut)
                                    }
                                }
                            })
                        } else {
                            toCamera(shortcut)
                        }
                    }
                }
            }
            getIntent().removeExtra("intent")
        }
    }
}
