/*
 * Shows an agreement page in a WebView, choosing the page by a key passed in the launching intent.
 * onCreate reads the extras, styles the bar and sets up the WebView. It then either fetches the
 * agreement configuration from the server first (type 0, or when the key's stored address is
 * empty) or loads the address already stored under that key. The fetch stores each returned
 * address under one of four storage keys, and loadWebView reads those same keys back, so the key
 * strings in getAgreementList, loadWebView and initViewsAndEvents must match.
 */
package com.dormevo.scan.move.ui.web

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar

import com.dormevo.scan.move.R
import com.dormevo.scan.move.api.MoveSupRetrofitClient
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.util.XIActivityUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * H5面板
 */
class  MoveWebActivity: AppCompatActivity()  {

    /**
     * Agreement key from the ARG_URL extra; it is matched against the four storage keys and is
     * never loaded as an address itself.
     */
    private var mUrl: String? = null
    private var mInitTitle: String? = null
    private var redirect_url: String? = null
    /**
     * Zero, which is also the value when the extra is absent, always refreshes from the server;
     * any other value uses the stored address when one exists.
     */
    private var mType = 0

    /**
     * Sets the top bar text to each title the page reports, so the shown title follows the loaded
     * page.
     */
    val webChomrClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)

            //获得网页标题
            findViewById<TextView>(R.id.tv_title)!!.text = title
        }
    }
    val   webClien: WebViewClient =object : WebViewClient() {

    }

    private fun getAgreementList() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val moveApi = MoveSupRetrofitClient(1).service
                val moveResult = moveApi.getAgreementConfig()
                // Only a code of 200 with a non-null list updates storage; otherwise the addresses
                // stored earlier are kept.
                if (moveResult.code == 200 && moveResult.data != null) {
                    // Each entry's protocolType picks its key: 1, 2, 7 and 8 go to the four keys
                    // below, and null entries and other types are skipped. A later entry with the
                    // same type overwrites an earlier one, so two type-1 entries leave the second
                    // one's address stored.
                    for (agreementConfig in moveResult.data) {
                        if (agreementConfig != null && agreementConfig.protocolType == 1) {
                            MoveMmkvUtil.set("privacy_agreement", agreementConfig.protocolUrl)
                        }
                        if (agreementConfig != null && agreementConfig.protocolType == 2) {
                            MoveMmkvUtil.set("user_agreement", agreementConfig.protocolUrl)
                        }
                        if (agreementConfig != null && agreementConfig.protocolType == 7) {
                            MoveMmkvUtil.set("sdk_list_agreement", agreementConfig.protocolUrl)
                        }
                        if (agreementConfig != null && agreementConfig.protocolType == 8) {
                            MoveMmkvUtil.set("detailed_list_agreement", agreementConfig.protocolUrl)
                        }
                    }
                }
            } catch (ignore: Exception) {
            }
            // Runs whether the request succeeded or threw, so a failed fetch falls back to
            // whatever address was stored before, or to the error address when there is none.
            loadWebView()
        }
    }

    private fun initData() {
        // Without extras, mUrl stays null and mType stays 0, so the configuration is fetched and
        // then, with no matching key, the error address is shown.
        intent.extras?.let {
            getBundleExtras(it)
        }
        initViewsAndEvents()
    }
    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        val webSetting = findViewById<WebView>(R.id.webView).settings
        webSetting.javaScriptEnabled = true
        webSetting.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = webClien
        findViewById<WebView>(R.id.webView).webChromeClient = webChomrClient
        //设置WebView
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        // Caching is turned off both through the app cache and through LOAD_NO_CACHE, so each
        // opening fetches the page from the network.
        webSetting.setAppCacheEnabled(false)
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        webSetting.setSupportZoom(true)
        webSetting.useWideViewPort = true // 关键点
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSetting.setDisplayZoomControls(true) // 显示缩放按钮
        webSetting.defaultFontSize = 12
        if (Build.VERSION.SDK_INT >= 19) {
            // Pages can be inspected from a computer only in a debuggable build.
            WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }
        //向JavaScript暴露接口
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android")
    }

    /**
     * Reached only from getAgreementList after the fetch. It reads the stored address for mUrl and
     * loads the fixed error address when that address is null or empty, or when mUrl is not one of
     * the four keys.
     */
    private fun loadWebView() {
        when (mUrl) {
            "sdk_list_agreement" -> {
                var sdklist_agreement = MoveMmkvUtil.getString("sdk_list_agreement")
                if (sdklist_agreement.isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MoveMmkvUtil.getString("sdk_list_agreement"))
                }
            }
            "privacy_agreement" -> {
                var privacy_agreement = MoveMmkvUtil.getString("privacy_agreement")
                if (privacy_agreement.isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MoveMmkvUtil.getString("privacy_agreement"))
                }
            }
            "user_agreement" -> {
                var user_agreement = MoveMmkvUtil.getString("user_agreement")
                if (user_agreement.isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MoveMmkvUtil.getString("user_agreement"))
                }
            }
            "detailed_list_agreement" -> {
                var detailed_list_agreement = MoveMmkvUtil.getString("detailed_list_agreement")
                if (detailed_list_agreement.isNullOrEmpty()) {
                    findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
                } else {
                    findViewById<WebView>(R.id.webView)?.loadUrl(MoveMmkvUtil.getString("detailed_list_agreement"))
                }
            }
            else -> {
                findViewById<WebView>(R.id.webView)?.loadUrl("https://error/")
            }
        }
    }

    fun getBundleExtras(extras: Bundle) {
        // A missing or null extra gives an empty string, which matches no key; a missing type
        // gives 0.
        mUrl = extras.getString(MoveWebHelper.ARG_URL, "")
        mInitTitle = extras.getString(MoveWebHelper.ARG_TITLE, "")
        mType = extras.getInt(MoveWebHelper.ARG_TYPE, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } catch (ig: Exception) {
        }
        // Registered with XIActivityUtil here and removed from it again in onDestroy.
        XIActivityUtil.INSTANCE.addActivity(this)
        initImmersionBar()
        // Comes after setContentView because initData looks up views and fills mUrl and mType
        // before initViewsAndEvents branches on them.
        initData()
    }

    private fun setLayoutId(): Int {
        return R.layout.dd__app_web_activity_sup
    }

    fun initImmersionBar() {
        val builder = ImmersionBar.with(this)
        builder.statusBarDarkFont(true)
        builder.statusBarColor(R.color.white)
        builder.init()
    }

    fun initLisenter() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    fun initViewsAndEvents() {
        var rl_top = findViewById<RelativeLayout>(R.id.rl_top)
        MoveStatusBarUtil.setPaddingSmart(this, rl_top)
        MoveStatusBarUtil.darkMode(this, true)
        // The WebView is configured before any load below, so its settings and clients already
        // apply to the first page.
        initWebView()
        if (mType == 0) { //默认
            getAgreementList()
        } else {
            // With a nonzero type, a key outside these four branches starts no load here, unlike
            // the error fallback in loadWebView.
            when (mUrl) {
                "sdk_list_agreement" -> {
                    var sdk_list_agreement = MoveMmkvUtil.getString("sdk_list_agreement")
                    if (sdk_list_agreement.isNullOrEmpty()) {
                        // With no stored address, the configuration is fetched and loadWebView
                        // then loads the address that was just stored.
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MoveMmkvUtil.getString("sdk_list_agreement"))
                    }
                }
                "privacy_agreement" -> {
                    var privacy_agreement = MoveMmkvUtil.getString("privacy_agreement")
                    if (privacy_agreement.isNullOrEmpty()) {
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MoveMmkvUtil.getString("privacy_agreement"))
                    }
                }
                "user_agreement" -> {
                    var user_agreement = MoveMmkvUtil.getString("user_agreement")
                    if (user_agreement.isNullOrEmpty()) {
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MoveMmkvUtil.getString("user_agreement"))
                    }
                }
                "detailed_list_agreement" -> {
                    var detailed_list_agreement = MoveMmkvUtil.getString("detailed_list_agreement")
                    if (detailed_list_agreement.isNullOrEmpty()) {
                        getAgreementList()
                    } else {
                        findViewById<WebView>(R.id.webView)?.loadUrl(MoveMmkvUtil.getString("detailed_list_agreement"))
                    }
                }
            }
        }
        initLisenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        XIActivityUtil.INSTANCE.finishActivity(this)
        try {
            // Child views are removed before the WebView is destroyed; any exception, such as a
            // missing view, is ignored.
            findViewById<WebView>(R.id.webView)!!.removeAllViews()
            findViewById<WebView>(R.id.webView)!!.destroy()
        } catch (ig: Exception) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Timers and the WebView are resumed every time the activity returns to the foreground.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()

        if (!TextUtils.isEmpty(redirect_url)) {
            findViewById<WebView>(R.id.webView).loadUrl(redirect_url!!)
        }
    }

}
