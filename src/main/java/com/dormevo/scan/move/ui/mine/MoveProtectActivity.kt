/*
 * Settings screen. It shows the app version and a push toggle stored in MoveAC, and it opens
 * agreement pages, the about screen and the feedback screen, logging an analytics event for most
 * rows. It can also check for a newer version, cancel the account or revoke the user agreement.
 * Cancelling the account goes through two confirmation dialogs and revoking goes through one. Both
 * end by posting mExitTask on exitHandler with a 3000 ms delay, which resets stored state and then
 * calls XIActivityUtil.popAllActivity. The update check runs in a main-thread coroutine held in
 * updateJob so that onDestroy can cancel it.
 */
package com.dormevo.scan.move.ui.mine

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.dormevo.scan.move.R
import com.dormevo.scan.move.api.MoveSupRetrofitClient
import com.dormevo.scan.move.bean.MoveSupUpdateInfoBean
import com.dormevo.scan.move.bean.MoveSupUpdateRequest
import com.dormevo.scan.move.config.MoveAC
import com.dormevo.scan.move.config.MoveAppConfig
import com.dormevo.scan.move.dialog.DeleteDialogMove
import com.dormevo.scan.move.dialog.DeleteUserDialogMove
import com.dormevo.scan.move.dialog.NewVersionDialogMove
import com.dormevo.scan.move.ext.click
import com.dormevo.scan.move.ui.base.MoveBaseActivity
import com.dormevo.scan.move.ui.web.MoveWebHelper
import com.dormevo.scan.move.util.MoveVersionUtils
import com.dormevo.scan.move.util.MoveAppUtils
import com.dormevo.scan.move.util.MoveChannelUtilSup
import com.dormevo.scan.move.util.MoveDeviceUtils
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveScanResultUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.util.MoveToastUtils
import com.dormevo.scan.move.util.XIActivityUtil
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

/**
 * 设置
 */
class MoveProtectActivity : MoveBaseActivity() {
    var manufacturer: String? = null
    /**
     * The first confirmation dialog is built with type 0 and its agree button opens
     * unRegistAccountDialogTwo, built with type 1, whose agree button schedules the exit.
     */
    var unRegistAccountDialog: DeleteDialogMove? = null
    var unRegistAccountDialogTwo: DeleteDialogMove? = null
    var deleteUserDialog: DeleteUserDialogMove? = null
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Main-thread handler used only for the delayed exit. mExitTask clears it before doing
     * anything else, so confirming more than once still runs the exit a single time.
     */
    private var exitHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the coroutine of the last update check so that onDestroy can cancel it.
     */
    private var updateJob: Job? = null
    /**
     * Replaced with a new dialog each time a check finds a newer version.
     */
    protected var mVersionDialogPS: NewVersionDialogMove? = null

    override fun setLayoutId(): Int {
        return R.layout.dd__activity_protect_sup
    }

    override fun initView(savedInstanceState: Bundle?) {
        manufacturer = MoveDeviceUtils.getManufacturer()
        MoveStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_pro_top))
        findViewById<TextView>(R.id.tv_version).text = "V " + MoveAppUtils.getAppVersionName()
        // The toggle starts from the stored push flag. Each tap flips the selected state and
        // writes it straight back, so the view and the stored value stay in step.
        findViewById<ImageButton>(R.id.iv_check).isSelected = MoveAC.getInstance().getPush()
        findViewById<ImageButton>(R.id.iv_check).click {
            findViewById<ImageButton>(R.id.iv_check).isSelected = !findViewById<ImageButton>(R.id.iv_check).isSelected
            MoveAC.getInstance().setPush(findViewById<ImageButton>(R.id.iv_check).isSelected)
        }

        MoveRxUtils.doubleClick(findViewById(R.id.rl_update1)) {
            //检测更新
            MobclickAgent.onEvent(this, "jcgx")
            getUpdate()
        }
        MoveRxUtils.doubleClick(findViewById(R.id.rl_invite1)) {
            MobclickAgent.onEvent(this, "xhys")
            MoveWebHelper.showWeb(this, "user_agreement", "用户协议", 0)
        }
        MoveRxUtils.doubleClick(findViewById(R.id.rl_gywm)) {
            //关于我们
            MobclickAgent.onEvent(this, "gywm")
            startActivity<MoveAboutUsActivity>()
        }
        MoveRxUtils.doubleClick(findViewById(R.id.rl_yjfk)) {
            MobclickAgent.onEvent(this, "yjfk")
            startActivity<MoveFeedbackActivity>()
        }
        MoveRxUtils.doubleClick(findViewById(R.id.rl_ys)) {
            MobclickAgent.onEvent(this, "ysxy")
            MoveWebHelper.showWeb(this, "privacy_agreement", "隐私政策", 0)
        }
        MoveRxUtils.doubleClick(findViewById(R.id.rl_delete)) {
            // Built on the first tap and kept for later taps. Only the listener is set again each
            // time.
            if (unRegistAccountDialog == null) {
                unRegistAccountDialog = DeleteDialogMove(
                    this,
                    0
                )
            }
            unRegistAccountDialog!!.setSurekListen(object : DeleteDialogMove.OnClickListen {
                override fun onClickAgree() {
                    showUnRegistAccoutTwo()
                }
            })
            unRegistAccountDialog!!.show()
        }

        MoveRxUtils.doubleClick(findViewById(R.id.rl_delete_user)) {
            if (deleteUserDialog == null) {
                deleteUserDialog = DeleteUserDialogMove(
                    this
                )
            }
            deleteUserDialog!!.setSureListen(object : DeleteUserDialogMove.OnClickListen{
                override fun onClickSure() {
                    Toast.makeText(
                        this@MoveProtectActivity,
                        "已撤销协议，3s后将自动退出应用",
                        Toast.LENGTH_SHORT
                    ).show()
                    // Posting to exitHandler rather than mHandler matters: onDestroy only clears
                    // mHandler, so this task still fires three seconds later even if the activity
                    // is destroyed first.
                    exitHandler.postDelayed(mExitTask, 3000)
                }

            })
            deleteUserDialog!!.show()
        }

        MoveRxUtils.doubleClick(findViewById(R.id.rl_sdk)) {
            MoveWebHelper.showWeb(this, "sdk_list_agreement", "第三方SDK列表")
        }
        MoveRxUtils.doubleClick(findViewById(R.id.rl_detailed)){
            MoveWebHelper.showWeb(this, "detailed_list_agreement", "收集个人信息明示清单")
        }
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_pro_back).setOnClickListener { finish() }
    }

    /**
     * Asks the config service for the version_message_info entry for this channel and the "ydsm"
     * source. It shows NewVersionDialogMove only when every check passes: code 200, non-null data,
     * a non-empty config value, status 1, a parsed bean with a version id, and
     * MoveVersionUtils.isUpdata accepting the installed name against the remote id. Every other
     * outcome shows the "already latest" toast, except a null bean or null version id, which ends
     * silently.
     */
    private fun getUpdate() {
        val request = MoveSupUpdateRequest()
        request.setAppSource("ydsm")
        request.setChannelName(MoveChannelUtilSup.getChannel(this))
        request.setConfigKey("version_message_info")
        // The service call is made inside this main-dispatcher coroutine, so the dialog and the
        // toasts that follow run on the main thread.
        updateJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = MoveSupRetrofitClient(1).service.getUpdate(request)
                if (response.code == 200 && response.data != null) {
                    val configValue = response.data!!.getConfigValue()
                    if (configValue != null && configValue.isNotEmpty()) {
                        val data = response.data!!
                        // The config value is a JSON string. Malformed JSON throws here and lands
                        // in the catch below.
                        val updateInfoBean = Gson().fromJson(data.getConfigValue(), MoveSupUpdateInfoBean::class.java)
                        if (data.getStatus() == 1) {
                            // A missing bean or version id ends the check with no message, unlike
                            // every other failing branch.
                            if (updateInfoBean == null || updateInfoBean.getVersionId() == null) {
                                return@launch
                            }
                            val versionName: String = MoveAppUtils.getAppVersionName()
                            val nextVersion: String = updateInfoBean.getVersionId()
                            if (MoveVersionUtils.isUpdata(versionName, nextVersion)) {
                                // The dialog gets the remote version id, the release notes, the
                                // download URL and the must-update flag exactly as parsed.
                                this@MoveProtectActivity.mVersionDialogPS = NewVersionDialogMove(
                                    this@MoveProtectActivity,
                                    updateInfoBean.getVersionId(),
                                    updateInfoBean.getVersionBody(),
                                    updateInfoBean.getDownloadUrl(),
                                    updateInfoBean.getMustUpdate()
                                )
                                mVersionDialogPS?.show()
                                return@launch
                            }
                            MoveToastUtils.showShort("您已是最新版本")
                            return@launch
                        }
                        MoveToastUtils.showShort("您已是最新版本")
                        return@launch
                    }
                }
                MoveToastUtils.showShort("您已是最新版本")
            } catch (e: java.lang.Exception) {
                // Any exception from the request or the parse is reported to the user as "already
                // latest", not as an error.
                MoveToastUtils.showShort("您已是最新版本")
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Only mHandler is cleared here; exitHandler is left running on purpose so a pending exit
        // still completes. An update check still waiting for its answer is cancelled.
        mHandler.removeCallbacksAndMessages(null)
        updateJob?.cancel()
    }

    /**
     * Second confirmation step, reached only from the first dialog's agree button. Agreeing here
     * shows a toast and schedules mExitTask after 3000 ms, the same path that revoking the
     * agreement takes.
     */
    fun showUnRegistAccoutTwo() {
        if (unRegistAccountDialogTwo == null) {
            unRegistAccountDialogTwo = DeleteDialogMove(
                this,
                1
            )
        }
        unRegistAccountDialogTwo!!.setSurekListen(object : DeleteDialogMove.OnClickListen {
            override fun onClickAgree() {
                Toast.makeText(this@MoveProtectActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                exitHandler.postDelayed(mExitTask, 3000)
            }
        })
        unRegistAccountDialogTwo!!.show()
    }

    /**
     * 清除协议状态与历史记录后退出应用
     */
    val mExitTask = Runnable {
        // Removing every pending callback first means that another exit posted by a repeated
        // confirmation does not run again after this one.
        exitHandler.removeCallbacksAndMessages(null)
        // Stored state is reset before the activities are popped, so the next start finds the
        // agreement not accepted, push off and the scan history empty.
        MoveAppConfig.saveAgreement(false)
        MoveAC.getInstance().setPush(false)
        MoveScanResultUtils.clearHistory()
        XIActivityUtil.INSTANCE.popAllActivity()
    }
}
