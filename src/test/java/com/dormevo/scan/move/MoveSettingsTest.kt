/*
 * Tests the settings screen reached from the home tab's app name, against AppServer, whose version
 * and received feedbacks the tests set and read. settings() starts the app and opens
 * MoveProtectActivity, and the web, update, feedback, push and account tests work from it. Some
 * tests raise or lower the server version, so each test ends by setting it back to 1.1.0 and
 * stopping Koin.
 */
package com.dormevo.scan.move

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.maning.updatelibrary.http.HttpManager
import com.dormevo.scan.move.config.MoveAC
import com.dormevo.scan.move.config.MoveAppConfig
import com.dormevo.scan.move.dialog.NewVersionDialogMove
import com.dormevo.scan.move.ui.mine.MoveAboutUsActivity
import com.dormevo.scan.move.ui.mine.MoveFeedbackActivity
import com.dormevo.scan.move.ui.mine.MoveProtectActivity
import com.dormevo.scan.move.ui.web.MoveWebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.AppServer
import java.io.File
import java.util.zip.ZipFile

/** Settings (J2, J38-J43), reached from the home tab's app name, against the stand-in app server. */
@RunWith(RobolectricTestRunner::class)
class MoveSettingsTest {

    @After
    fun stopApp() {
        // Tests change the served version; putting it back keeps the next test on 1.1.0.
        AppServer.version = "1.1.0"
        stopKoin()
    }

    private fun settings(): MoveProtectActivity {
        val main = startApp()
        main.findViewById<View>(R.id.tv_home_app_name).performClick()
        return open(main)
    }

    /**
     * Waits until the latest toast has exactly this text.
     */
    private fun toast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun eachLegalDocumentRowLoadsTheServersPage() {
        val settings = settings()
        // Each legal row maps to an agreement number on the server: rl_ys 1, rl_invite1 2, rl_sdk
        // 7, rl_detailed 8.
        for ((row, type) in listOf(R.id.rl_ys to 1, R.id.rl_invite1 to 2, R.id.rl_sdk to 7, R.id.rl_detailed to 8)) {
            settings.findViewById<View>(row).performClick()
            val page = open<MoveWebActivity>(settings).findViewById<WebView>(R.id.webView)
            // The address is the move.host system property followed by agreement/<type>.html, e.g.
            // agreement/7.html for the SDK row.
            waitUntil { shadowOf(page).lastLoadedUrl == "${System.getProperty("move.host")}agreement/$type.html" }
        }
    }

    @Test
    fun theUpdateCheckOffersTheNewerVersionAndInstallsItsPackage() {
        val settings = settings()
        settings.findViewById<View>(R.id.rl_update1).performClick()
        // The check answers asynchronously, so the test waits for the offer dialog.
        waitUntil { ShadowDialog.getLatestDialog() is NewVersionDialogMove }
        val dialog = ShadowDialog.getLatestDialog()
        // The server's 1.1.0 is offered because it is newer than the app's 1.0.0.
        assertEquals("发现新版本 V1.1.0", dialog.findViewById<TextView>(R.id.tv_version).text.toString())
        dialog.findViewById<View>(R.id.tv_update).performClick()
        var install: Intent? = null
        // Polls until the install intent has been started.
        waitUntil { install = shadowOf(settings).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The package is stored under the external files dir as apk/move_<version>.apk; finding
        // AndroidManifest.xml in the zip shows it is a real APK.
        val apk = File(settings.getExternalFilesDir(null), "apk/move_1.1.0.apk")
        ZipFile(apk).use { assertTrue(it.getEntry("AndroidManifest.xml") != null) }
        // The download must leave HttpManager.calls empty.
        assertTrue(HttpManager.calls.isEmpty())
    }

    @Test
    fun aPackageNoLongerOnTheServerIsNotInstalled() {
        val settings = settings()
        settings.findViewById<View>(R.id.rl_update1).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is NewVersionDialogMove }
        AppServer.version = "1.2.0" // a newer release replaced the offered package
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_update).performClick()
        // Asking for the replaced 1.1.0 package now fails with a retry toast.
        toast("下载失败，请重试")
        // No install intent is started.
        assertNull(shadowOf(settings).nextStartedActivity)
    }

    @Test
    fun anOlderVersionOnTheServerIsNotOffered() {
        // 0.9.0 is older than the app's 1.0.0.
        AppServer.version = "0.9.0"
        settings().findViewById<View>(R.id.rl_update1).performClick()
        // The toast says the app is already up to date, and no offer is shown.
        toast("您已是最新版本")
        assertFalse(ShadowDialog.getLatestDialog() is NewVersionDialogMove)
    }

    @Test
    fun aboutUsShowsTheAppsVersion() {
        val settings = settings()
        // Settings shows the version with a space after V; About shows it without.
        assertEquals("V 1.0.0", settings.findViewById<TextView>(R.id.tv_version).text.toString())
        settings.findViewById<View>(R.id.rl_gywm).performClick()
        val about = open<MoveAboutUsActivity>(settings)
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
    }

    private fun feedback(): MoveFeedbackActivity {
        val settings = settings()
        settings.findViewById<View>(R.id.rl_yjfk).performClick()
        return open(settings)
    }

    private fun send(feedback: MoveFeedbackActivity, content: String, phone: String) {
        // rb_ts picks the feedback type, which is sent as 2.
        feedback.findViewById<View>(R.id.rb_ts).performClick()
        feedback.findViewById<EditText>(R.id.et_idea).setText(content)
        feedback.findViewById<EditText>(R.id.et_phone).setText(phone)
        feedback.findViewById<View>(R.id.tv_commit).performClick()
    }

    @Test
    fun feedbackReachesTheServerWhichAnswers() {
        // Feedbacks from other tests may already be there, so only those after this count are
        // examined.
        val before = AppServer.feedbacks.size
        val feedback = feedback()
        send(feedback, "扫描后的图片有点模糊", "13812345678")
        toast("提交成功，感谢您的反馈")
        assertTrue(feedback.isFinishing)
        // Exactly one feedback reached the server from this test.
        val sent = AppServer.feedbacks.drop(before).single()
        assertEquals("扫描后的图片有点模糊", sent.get("content").asString)
        assertEquals("13812345678", sent.get("contactInformation").asString)
        assertEquals(2, sent.get("feedbackType").asInt)
        assertEquals("1.0.0", sent.get("appVersion").asString)
    }

    @Test
    fun feedbackThatTheScreenOrTheServerRefusesIsNotKept() {
        val before = AppServer.feedbacks.size
        val feedback = feedback()
        // A seven-digit number is refused by the screen, which stays open.
        send(feedback, "扫描后的图片有点模糊", "1381234")
        toast("请输入正确的手机号码")
        assertFalse(feedback.isFinishing)
        // A full-width space passes the screen's trim but is no content to the server.
        send(feedback, "\u3000", "13812345678")
        // The server's refusal is shown as a toast and the screen finishes anyway; the server
        // keeps nothing.
        toast("Failed to get feedback反馈内容不能为空")
        assertTrue(feedback.isFinishing)
        assertEquals(before, AppServer.feedbacks.size)
    }

    @Test
    fun thePushSwitchIsKept() {
        val settings = settings()
        val push = settings.findViewById<ImageButton>(R.id.iv_check)
        // Push starts switched on.
        assertTrue(push.isSelected)
        push.performClick()
        // One tap turns the stored push flag off at once.
        assertFalse(MoveAC.getInstance().getPush())
        settings.findViewById<View>(R.id.iv_pro_back).performClick()
        assertTrue(settings.isFinishing)
        // A new screen built from the same intent reads the stored flag and shows push off.
        val again = Robolectric.buildActivity(MoveProtectActivity::class.java, settings.intent).setup().get()
        assertFalse(again.findViewById<ImageButton>(R.id.iv_check).isSelected)
    }

    /**
     * Both exit paths must leave consent and push cleared and the settings screen finishing.
     */
    private fun assertTheAppClosedWithItsFlagsCleared(settings: MoveProtectActivity) {
        idle(3)
        assertFalse(MoveAppConfig.isAgree())
        assertFalse(MoveAC.getInstance().getPush())
        assertTrue(settings.isFinishing)
    }

    @Test
    fun revokingConsentClearsTheFlagsAndClosesTheApp() {
        val settings = settings()
        settings.findViewById<View>(R.id.rl_delete_user).performClick()
        // One confirmation is enough to revoke consent.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        assertTheAppClosedWithItsFlagsCleared(settings)
    }

    @Test
    fun closingTheAccountAsksTwiceThenClearsTheFlagsAndClosesTheApp() {
        val settings = settings()
        settings.findViewById<View>(R.id.rl_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        idle()
        // The first confirmation only brings up a second dialog: no screen starts and consent
        // stays set.
        assertNull(shadowOf(settings).nextStartedActivity)
        assertTrue(MoveAppConfig.isAgree())
        // The second confirmation closes the account.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        assertTheAppClosedWithItsFlagsCleared(settings)
    }
}
