package com.dormevo.scan.move

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.dormevo.scan.move.ui.MoveMainActivity
import com.dormevo.scan.move.ui.splash.MoveSplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import standin.StandInServer
import java.io.File
import java.time.Duration

/**
 * The start: the host's part only. It runs the stand-in server (stubs/server) and points the app at
 * it; Robolectric launches the launcher activity through the real Application, the person's consent
 * is given on the dialog, and each screen reached is drawn to a PNG in out/screens/. Run with: mvn -q test -Dtest=MoveAppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MoveAppStart {
    /**
     * Under mvn, user.dir is the module directory, so the screens go one level above it; mkdirs
     * does nothing when the folder exists.
     */
    private val out = File(System.getProperty("user.dir"), "../out/screens").apply { mkdirs() }

    private fun shot(view: View, name: String) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Real pixels are drawn only because the class runs in NATIVE graphics mode.
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 is ignored.
        File(out, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: " + File(out, name).canonicalPath)
    }

    @Test
    fun start() {
        StandInServer.start()
        val splash = Robolectric.buildActivity(MoveSplashActivity::class.java).setup().get()
        shot(splash.window.decorView, "1-splash.png")
        val consent = ShadowDialog.getLatestDialog()
        // The dialog has its own window, so the splash's shot does not include it.
        shot(consent.window!!.decorView, "2-consent.png")
        consent.findViewById<View>(R.id.tv_agree).performClick()
        // Five seconds outlasts the splash delay, so the main screen has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val main = Robolectric.buildActivity(MoveMainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        shot(main.window.decorView, "3-main.png")
    }
}
