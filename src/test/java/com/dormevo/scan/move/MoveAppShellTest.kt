package com.dormevo.scan.move

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dormevo.scan.move.config.MoveAppConfig
import com.dormevo.scan.move.ui.MoveMainActivity
import com.dormevo.scan.move.ui.account.MoveAccountFragment
import com.dormevo.scan.move.ui.home.MoveConstellationFragment
import com.dormevo.scan.move.ui.home.MoveHomeFragmentScan
import com.dormevo.scan.move.ui.mine.MoveMineDocumentFragment
import com.dormevo.scan.move.ui.splash.MoveSplashActivity
import com.dormevo.scan.move.ui.web.MoveWebActivity
import com.dormevo.scan.move.util.MoveMmkvUtil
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
import standin.StandInServer
import java.time.Duration

/** J1 (consent on launch) and J4 (the bottom tabs), through the real Application. */
@RunWith(RobolectricTestRunner::class)
class MoveAppShellTest {

    @After
    fun stopApp() = stopKoin()

    private fun launch() = StandInServer.start().let { Robolectric.buildActivity(MoveSplashActivity::class.java).setup().get() }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun agreeingOpensTheMainScreenWhoseTabsShowTheirScreens() {
        // base is the server's address, and each expected page address is base followed by
        // agreement/<type>.html.
        val base = StandInServer.start()
        val splash = launch()
        // The launch fetched the four legal documents' addresses from the server.
        waitUntil { MoveMmkvUtil.getString("detailed_list_agreement") != null }
        for ((key, type) in listOf("privacy_agreement" to 1, "user_agreement" to 2, "sdk_list_agreement" to 7, "detailed_list_agreement" to 8)) {
            assertEquals("${base}agreement/$type.html", MoveMmkvUtil.getString(key))
        }
        // The consent dialog's two links open those pages.
        val consent = ShadowDialog.getLatestDialog()
        val links = consent.findViewById<TextView>(R.id.tv_agreement).text as Spanned
        // zip pairs the first two clickable spans with types 1 and 2 and ignores any further
        // spans.
        for ((link, type) in links.getSpans(0, links.length, ClickableSpan::class.java).zip(listOf(1, 2))) {
            link.onClick(consent.findViewById(R.id.tv_agreement))
            // open takes the started activity off the queue, so each pass of the loop reads the
            // page that its own click started.
            val page = open<MoveWebActivity>(splash).findViewById<WebView>(R.id.webView)
            assertEquals("${base}agreement/$type.html", shadowOf(page).lastLoadedUrl)
        }
        consent.findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(MoveAppConfig.isAgree())
        // Four seconds let the splash's delayed start of the main screen run.
        idle(4)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MoveMainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MoveMainActivity::class.java, next).setup().get()
        // Exactly one fragment is visible after each tab click.
        fun shown(): Fragment = main.supportFragmentManager.fragments.single { it.isVisible }
        assertTrue(shown() is MoveHomeFragmentScan)
        // The loop ends on ll_one, back on the home screen it began with.
        for ((tab, screen) in listOf(
            R.id.ll_two to MoveMineDocumentFragment::class.java,
            R.id.ll_four to MoveAccountFragment::class.java,
            R.id.ll_five to MoveConstellationFragment::class.java,
            R.id.ll_one to MoveHomeFragmentScan::class.java
        )) {
            main.findViewById<View>(tab).performClick()
            idle(0)
            assertTrue(screen.isInstance(shown()))
        }
    }

    @Test
    fun refusingConsentClosesTheApp() {
        val splash = launch()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        // Five seconds cover the splash delay; no activity may start after a refusal.
        idle(5)
        assertTrue(splash.isFinishing)
        assertFalse(MoveAppConfig.isAgree())
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun givenConsentIsNotAskedAgain() {
        MoveAppConfig.saveAgreement(true)
        val splash = launch()
        // With consent already saved, no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog())
        idle(4)
        assertEquals(MoveMainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSplashClosedBeforeItsDelayOpensNothing() {
        MoveAppConfig.saveAgreement(true)
        val splash = StandInServer.start().let { Robolectric.buildActivity(MoveSplashActivity::class.java).setup() }
        // The splash is destroyed before its delay runs out, and nothing may start afterwards.
        splash.pause().stop().destroy()
        idle(4)
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }
}
