/*
 * Sets up the app process: it stores the application context, starts MMKV and, on Android P and
 * later, gives WebView its own data directory in any process not named after the package. Only the
 * process whose name equals PROCESSNAME goes on to start Koin, show the front notification,
 * register the lifecycle callbacks, store the channel and start Umeng once the user has agreed.
 * The process name is read from /proc/self/cmdline by getProcessName. The lifecycle callbacks
 * record ad SDK activities in XIActivityUtil and finish some screens depending on their task or on
 * the top activity.
 */
package com.dormevo.scan.move.app

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import androidx.multidex.MultiDex
import com.dormevo.scan.move.config.MoveAppConfig
import com.dormevo.scan.move.ext.MoveFrontNotify
import com.dormevo.scan.move.ui.MoveMainActivity
import com.dormevo.scan.move.util.MoveChannelUtilSup
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.XIActivityUtil
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates

class MoveMyApplication: Application(),Application.ActivityLifecycleCallbacks {

    /**
     * Compared with the name read from /proc/self/cmdline, so every other process leaves onCreate
     * early.
     */
    val PROCESSNAME: String = "com.dormevo.scan.move"

    companion object {
        /**
         * Set in onCreate; reading it earlier throws IllegalStateException because of
         * Delegates.notNull.
         */
        var CONTEXT: Context by Delegates.notNull()
    }

    /**
     * Reads the current process's cmdline and does not use context; any exception, including a
     * null line from an empty file, yields null.
     */
    private fun getProcessName(context: Context): String? {
        try {
            val bufferedReader = BufferedReader(
                FileReader(
                    File("/proc/self/cmdline")
                )
            )
            val line = bufferedReader.use { it.readLine() }

            // Strip leading and trailing characters up to and including the space
            var i:Int = 0
            // Trims characters at or below a space from both ends, which includes the NUL padding
            // in cmdline. For example, "com.dormevo.scan.move\0\0" gives "com.dormevo.scan.move".
            var j:Int = (line.length-1)
            // While flag is false, i moves forward over leading characters; the first printable
            // character sets flag, and from then on j moves back over trailing ones.
            var flag = false
            while ((i<=j)){
                val index = if (!flag) i else j
                val c = line[index]

                val isSpaceOrControl:Boolean = c <= ' '
                if (flag){
                    if (!isSpaceOrControl) break
                    j--
                }else{
                    if (!isSpaceOrControl){
                        flag=true
                    }else{
                        i+=1
                    }
                }
            }
            // If every character is at or below a space, i ends at line.length and j at
            // line.length - 1, so the result is an empty string.
            return line.subSequence(i, j + 1).toString()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed in attachBaseContext so that classes in secondary dex files can load before
        // onCreate runs.
        MultiDex.install(base)
    }

    /**
     * Umeng is pre-initialised and then initialised with the same key and channel; onCreate calls
     * this only when MoveAppConfig.isAgree() is true.
     */
    fun initSDK(){
        UMConfigure.preInit(this,
            "YOUR_UMENG_APP_KEY", MoveChannelUtilSup.getChannel(this))

        UMConfigure.init(this,"YOUR_UMENG_APP_KEY",MoveChannelUtilSup.getChannel(this),UMConfigure.DEVICE_TYPE_PHONE,"")

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }
    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        // Each resume of an activity whose class name contains one of these ad SDK package
        // prefixes is recorded in XIActivityUtil.
        if (activity.javaClass.name.contains("com.bytedance.sdk.openadsdk")) {
            XIActivityUtil.INSTANCE.addActivity(activity)
        } else if (activity.javaClass.name.contains("com.qq.e")) {
            XIActivityUtil.INSTANCE.addActivity(activity)
        } else if (activity.javaClass.name.contains("com.kwad.sdk")) {
            XIActivityUtil.INSTANCE.addActivity(activity)
        } else if (activity.javaClass.name.contains("com.baidu.mobads")) {
            XIActivityUtil.INSTANCE.addActivity(activity)
        }

        try {
            // This activity is kept only while a MoveMainActivity tracked by XIActivityUtil shares
            // its task; otherwise it is finished, and any exception is swallowed.
            if (activity.javaClass.name.contains("com.rs.scan.dots.ui.home.FinishActivityScanPS")){
                var mainActivity =
                    XIActivityUtil.INSTANCE.getActivity(MoveMainActivity::class.java)
                if (mainActivity!=null){
                    if (mainActivity.taskId!=activity.taskId){
                        activity.finish()
                    }
                }else{
                    activity.finish()
                }
            }
        }catch (e:Exception){}

    }

    override fun onActivityPaused(activity: Activity) {
        if (activity.javaClass.name.contains("DeepClearActivityScanSup")) {
            val tasks = (CONTEXT.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getRunningTasks(1)
            if (tasks == null || tasks.size == 0) {
                return
            } else {
                val className = tasks.get(0).topActivity!!.className
                // When the deep-clear screen pauses, it survives only if the top activity of the
                // top task is itself, an ad SDK activity or OnePixelActivity; any other top
                // activity finishes it.
                if (className.contains("DeepClearActivityScanSup") || (className.contains("com.bytedance.sdk.openadsdk")
                        || className.contains("com.qq.e") || className.contains("com.kwad.sdk") || className.contains(
                        "com.baidu.mobads"))) {
                    return
                } else if (className.contains("com.lazycat.monetization.activity.OnePixelActivity")) {
                    return
                } else {
                    activity.finish()
                }
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }




    override fun onCreate() {
        super.onCreate()

        CONTEXT = this.applicationContext

        MMKV.initialize(this)

        // From P on, WebView data directories cannot be shared between processes, so any process
        // whose name differs from packageName gets its process name as a suffix.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            val processName:String? = getProcessName(this)
            if (packageName!=processName){
                WebView.setDataDirectorySuffix(processName!!)
            }
        }

        // The process name is read a second time; processes other than PROCESSNAME stop here, so
        // they get no Koin, callbacks or analytics.
        if (TextUtils.equals(PROCESSNAME, getProcessName(this))) {
            startKoin {
                androidLogger(Level.INFO)
                androidContext(this@MoveMyApplication)
                modules(appModule)
            }
            MoveFrontNotify.showNotification(this)
        }else{
            return
        }


        this.registerActivityLifecycleCallbacks(this)



        // The channel is written under "dst_chl" on every main-process launch, before the consent
        // check.
        MoveMmkvUtil.set("dst_chl",MoveChannelUtilSup.getChannel(this))
        // PrivacyStatement
        if (MoveAppConfig.isAgree()){
            initSDK()
        }

    }



}
