package com.dormevo.scan.move.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.ui.base.MoveBaseActivity
import com.dormevo.scan.move.util.MoveSPUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil

class MoveOtherH5Activity : MoveBaseActivity() {
    private val webView by lazy { findViewById<WebView>(R.id.webView) }
    private val rl_top by lazy { findViewById<View>(R.id.rl_top) }
    private val tv_title by lazy { findViewById<TextView>(R.id.tv_title) }
    private val iv_back by lazy { findViewById<View>(R.id.iv_back) }
    private var mUrl: String? = null
    private var mInitTitle: String? = null
    /**
     * Set to true after the first injection, so the reload it triggers does not inject and reload
     * again.
     */
    var isLoad = false
    private var redirect_url: String? = null

    override fun setLayoutId(): Int {
        return R.layout.ac_other_h5
    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        val webSettings = webView.settings
        // JavaScript and DOM storage must be enabled for the localStorage write in onPageFinished
        // and for the bridge added below.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webView.webViewClient = webClien
        webView.webChromeClient = webChomrClient
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        //缓存
        webSettings.setAppCacheEnabled(false)
        // Uses cached resources even when they are stale, and goes to the network only when
        // nothing is cached.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.setSupportZoom(true)//设置可以被缩放
        webSettings.useWideViewPort = true //设定支持viewport
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.displayZoomControls = true
        webSettings.defaultFontSize = 12 //设置 WebView 字体的大小
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//低版本不会出现这个方法, 调用了反倒报错
            //设置支持debug, in a debuggable build only
            WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }
        // Exposes this activity to page script as window.android. Only methods marked
        // @JavascriptInterface, here goMain, can be called from the page.
        webView.addJavascriptInterface(this, "android")
    }

    override fun finish() {
        super.finish()
        // Resets the static callback to null after this activity finishes.
        webLoadCallBack = null
    }

    val webChomrClient = object : WebChromeClient() {
        //获取网页标题
        override fun onReceivedTitle(view: WebView?, title: String?) {
            // The page title only goes to super; tv_title shows only the title extra.
            super.onReceivedTitle(view, title)
        }
    }
    val webClien: WebViewClient = object : WebViewClient() {


        override fun onPageFinished(view: WebView?, url: String?) {
            if (Build.VERSION.SDK_INT >= 19) {
                if (!isLoad) {//判断是否第一次加载
                    // Stores the token under the key token in the page's localStorage, then
                    // reloads so the page can read it as it loads.
                    webView.evaluateJavascript("window.localStorage.setItem('token','" + MoveSPUtils.getInstance().getString("token") + "');", null)
                    webView.reload()
                    isLoad = true
                }

            } else {
                if (!isLoad) {//判断是否第一次加载
                    // evaluateJavascript needs API 19, so below that the script runs through a
                    // javascript: URL instead.
                    webView.loadUrl("javascript:(function({window.localStorage.setItem('token','" + MoveSPUtils.getInstance().getString("token") + "')})()")
                    webView.reload()
                    isLoad = true
                }
            }
        }

        override fun onReceivedSslError(view: WebView?,
                                        handler: SslErrorHandler, error: SslError?) {
            //证书有误时取消加载
            handler.cancel()
        }

        //拦截H5加载的链接，跳转支付宝和微信
        override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {
            return try {
                if (!(url.startsWith("weixin://") || url.startsWith("alipays://"))) {
                    return false //不是微信或支付宝链接，交给 WebView 继续加载
                } else {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    // If no installed app handles the scheme, startActivity throws, and the catch
                    // returns false so the WebView gets the URL.
                    startActivity(intent)
                    true //去唤起微信或支付宝
                }
            } catch (e: Exception) {
                false
            }

        }
    }

    override fun initData() {
        intent.extras?.let {
            getBundleExtras(it)
        }
        initViewsAndEvents()
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    fun initViewsAndEvents() {
        MoveStatusBarUtil.setPaddingSmart(this, rl_top)
        MoveStatusBarUtil.darkMode(this, true)
        initWebView()
        // getBundleExtras defaults both extras to empty strings, so a missing url leaves the
        // WebView blank.
        if (!TextUtils.isEmpty(mUrl)) {
            webView.loadUrl(mUrl!!)
        }
        if (!TextUtils.isEmpty(mInitTitle)) {
            tv_title.text = mInitTitle
        }
        initLisenter()
    }

    fun initLisenter() {
        iv_back.setOnClickListener { finish() }
    }

    fun getBundleExtras(extras: Bundle) {
        mUrl = extras.getString("url", "")
        mInitTitle = extras.getString("title", "")
    }

    /**
     * Scans the installed packages for an exact package-name match. Returns true on the first hit,
     * and false when the list is null or has no match.
     */
    fun isWeixinAvilible(context: Context): Boolean {
        val packageManager = context.packageManager// 获取packagemanager
        val pinfo = packageManager.getInstalledPackages(0)// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Child views are removed before destroy, and any exception from either call is
            // ignored.
            webView.removeAllViews()
            webView.destroy()
        } catch (ex: Exception) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes the activity outright instead of stepping back through the page history;
        // super still receives the event.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish()
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers resumes JavaScript timers for every WebView in the process, then onResume
        // resumes this view.
        webView.resumeTimers()
        webView.onResume()

        // When redirect_url is set, it is loaded again on every resume, not just once.
        if (!TextUtils.isEmpty(redirect_url)) {
            webView.loadUrl(redirect_url!!)
        }
    }

    @JavascriptInterface
    fun goMain() {
        // Called from page script on a background thread. Returns RESULT_OK with an empty Intent
        // to the caller, then closes.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    companion object {
        /**
         * Static and shared by every instance. It is set through setWebLoadCallBack and reset to
         * null by finish.
         */
        private var webLoadCallBack: MoveWebHelper.WebLoadCallBack? = null

        @JvmStatic
        fun setWebLoadCallBack(callback: MoveWebHelper.WebLoadCallBack?) {
            webLoadCallBack = callback
        }
    }
}
