/*
 * Runs the launch screen. It starts a background fetch of agreement URLs, then either goes on at
 * once if consent is already stored or shows MoveAgreementDialog and waits. Going on (next)
 * registers launcher shortcuts until a stored flag says that was done, then posts mGoMainTask on
 * mHandler. After 4 seconds that task opens MoveMainActivity and finishes this screen. Declining
 * finishes the activity; agreeing saves consent and starts the SDKs before going on. The back key
 * is swallowed here, and onDestroy drops any pending task.
 */
package com.dormevo.scan.move.ui.splash

import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.dormevo.scan.move.R
import com.dormevo.scan.move.app.MoveMyApplication
import com.dormevo.scan.move.api.MoveSupRetrofitClient
import com.dormevo.scan.move.config.MoveAppConfig
import com.dormevo.scan.move.ui.MoveMainActivity
import com.dormevo.scan.move.ui.base.MoveBaseActivity
import com.dormevo.scan.move.util.MoveLogUtils
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.MoveSPUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MoveSplashActivity : MoveBaseActivity() {
    /**
     * Handler() binds to the looper of the thread that builds the activity, which is the main
     * thread. It carries only the delayed go-main task.
     */
    private val mHandler = Handler()
    private val mGoMainTask = object : Runnable {
        override fun run() {
            MoveLogUtils.eTag("splash", "goMain")
            openHome()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The fetch starts before the consent check, so it runs whether or not the dialog is
        // shown.
        getAgreementList()
        if (MoveAppConfig.isAgree()) {
            next()
        } else {
            MoveAgreementDialog.showAgreementDialog(
                this,
                object : MoveAgreementDialog.AgreementCallBack {
                    override fun onAgree() {
                        // initUM runs only on this path. When consent was already stored, next()
                        // is called without it.
                        MoveAppConfig.saveAgreement(true)
                        initUM()
                        next()
                    }

                    // Finishing the activity also ends the dialog, which belongs to this activity.
                    override fun onDelay() {
                        //延迟使用
                        finish()
                    }

                })

        }
    }

    /**
     * 创建快捷方式短链
     */
    private fun createShortcut() {
        // ShortcutManager and ShortcutInfo exist only from API 25 (N_MR1), so older devices get no
        // shortcuts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                //只创建一次短链
                if (!MoveSPUtils.getInstance().getBoolean("isShortcutCreated", false)) {
                    val sm = getSystemService(ShortcutManager::class.java)
                    val infos = ArrayList<ShortcutInfo>()
                    // Each label also serves as the shortcut ID. Ranks order the launcher list
                    // from lowest to highest: document scan (0), certificate scan (1), text scan
                    // (2), then photo translate (6).
                    val textScan = createShortcutInfo(
                        "拍图识字",
                        "拍图识字",
                        2,
                        R.mipmap.icon_scan_text,
                        "TextScan"
                    )
                    if (textScan != null)
                        infos.add(textScan)

                    val certScan = createShortcutInfo(
                        "证件扫描",
                        "证件扫描",
                        1,
                        R.mipmap.icon_scan_document,
                        "DocumentScan"
                    )
                    if (certScan != null)
                        infos.add(certScan)

                    val photoTranslate = createShortcutInfo(
                        "拍照翻译",
                        "拍照翻译",
                        6,
                        R.mipmap.icon_scan_qrcode,
                        "PhotographScan"
                    )
                    if (photoTranslate != null)
                        infos.add(photoTranslate)

                    val documentScan = createShortcutInfo(
                        "文档扫描",
                        "文档扫描",
                        0,
                        R.mipmap.ic_do,
                        "DCScan"
                    )
                    if (documentScan != null)
                        infos.add(documentScan)
                    // setDynamicShortcuts replaces any dynamic shortcuts already published with
                    // this list.
                    sm?.dynamicShortcuts = infos
                    // The flag is stored only after the list is set. If an exception is thrown
                    // earlier, the flag stays false and the next call to next() tries again.
                    MoveSPUtils.getInstance().put("isShortcutCreated", true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 创建短链信息
     */
    private fun createShortcutInfo(
        idName: String,
        name: String,
        rank: Int,
        icon: Int,
        intent: String
    ): ShortcutInfo? {
        var shortcutInfo: ShortcutInfo? = null
        // Below API 25 this returns null, and each caller skips null results.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val shortcutIntent = createIntent(intent)
            if (shortcutIntent != null) {
                // The same text is used for both the short and the long label.
                shortcutInfo = ShortcutInfo.Builder(this, idName)
                    .setShortLabel(name)
                    .setLongLabel(name)
                    .setRank(rank)
                    .setIcon(Icon.createWithResource(this, icon))
                    .setIntent(shortcutIntent)
                    .build()
            }
        }
        return shortcutInfo
    }

    /**
     * Shortcut intents need an action, hence ACTION_MAIN. The "intent" extra carries the
     * shortcut's name, for example "TextScan", to MoveMainActivity.
     */
    private fun createIntent(intentName: String): Intent {
        val intent = Intent(this, MoveMainActivity::class.java)
        intent.action = Intent.ACTION_MAIN
        // NEW_TASK lets the launcher start it from outside the app. CLEAR_TOP removes activities
        // above an existing MoveMainActivity instead of stacking another one.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        intent.putExtra("intent", intentName)
        return intent
    }

    private fun getAgreementList() {
        // Any failure is caught and ignored, which leaves the URLs already stored in MMKV
        // unchanged. Results are applied only when code is 200 and data is non-null.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val client = MoveSupRetrofitClient(1).service
                val result = client.getAgreementConfig()
                if (result.code == 200 && result.data != null) {
                    for (agreementConfig in result.data!!) {
                        // Types 1, 2, 7 and 8 map to four MMKV keys, and other types are ignored.
                        // If two entries share a type, the later one overwrites the earlier one.
                        if (agreementConfig?.protocolType == 1) {
                            MoveMmkvUtil.set("privacy_agreement", agreementConfig.protocolUrl)
                        }
                        if (agreementConfig?.protocolType == 2) {
                            MoveMmkvUtil.set("user_agreement", agreementConfig.protocolUrl)
                        }
                        if (agreementConfig?.protocolType == 7) {
                            MoveMmkvUtil.set("sdk_list_agreement", agreementConfig.protocolUrl)
                        }
                        if (agreementConfig?.protocolType == 8) {
                            MoveMmkvUtil.set("detailed_list_agreement", agreementConfig.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }


    }

    /**
     * This screen loads no data of its own; all of its work starts in initView.
     */
    override fun initData() {

    }

    /**
     * Casts the application context to MoveMyApplication to reach its initSDK.
     */
    private fun initUM() {
        (MoveMyApplication.CONTEXT as MoveMyApplication).initSDK()
    }

    fun next() {
        createShortcut()
        // The splash stays up for 4000 ms after next() before the main screen opens.
        mHandler.postDelayed(mGoMainTask, 4000)
    }

    private fun openHome() {
        val intent = Intent(this, MoveMainActivity::class.java)
        // The "tag" extra marks this launch as coming from the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("tag", "splash")
        startActivity(intent)
        // Finishing here removes the splash from the back stack.
        finish()

    }
    /**
     * This clears mHandler, so the delayed task does not open the main screen after this screen
     * is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }

    val handler = Handler(Looper.getMainLooper())

    /**
     * Supplies the layout for this screen.
     */
    override fun setLayoutId(): Int {
        return R.layout.dd__activity_splash_sup
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed here, so it cannot leave the splash. Other keys go to the base class.
        if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
