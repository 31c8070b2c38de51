package com.dormevo.scan.move

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import com.dormevo.scan.move.ui.MoveMainActivity
import com.dormevo.scan.move.ui.splash.MoveSplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.time.Duration

/** Drives the app as a person does: the steps that the job tests share. */

/** Lets the main thread run what is due in the next [seconds]. */
fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** Runs the main thread until [done] holds, while background work (network, files) goes on. */
fun waitUntil(seconds: Long = 30, done: () -> Boolean) {
    // Deadline on the wall clock, because background threads run in real time; 30 s gives an end
    // 30,000 ms from now.
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "gave up waiting after $seconds s" }
        // The sleep lets background threads make progress; idle() then runs the main-thread
        // callbacks they posted.
        Thread.sleep(20)
        // With zero seconds the paused clock does not move, so only tasks already due are run.
        idle()
    }
}

/** Starts the app at its launcher activity, agrees on the consent dialog and returns the main screen. */
fun startApp(): MoveMainActivity {
    StandInServer.start()
    // A new process: FileProvider's roots, kept per process, are found again under this run's files.
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
    val splash = Robolectric.buildActivity(MoveSplashActivity::class.java).setup().get()
    // Safe calls let this also work when consent was saved earlier and no dialog is shown.
    ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_agree)?.performClick()
    // Four seconds on the paused clock covers the splash's delayed start of the main screen.
    idle(4)
    return open(splash)
}

/** Starts, as the system would, the activity that [from] started last. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> open(from: Activity): T {
    // Reading nextStartedActivity takes the intent off the queue, so two calls never return the
    // same one.
    val intent = checkNotNull(shadowOf(from).nextStartedActivity) { "${from.javaClass.simpleName} started nothing" }
    // The cast is unchecked, so a wrong T only fails where the caller uses the result.
    val type = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Hands the result that [done] set when it finished back to [to], which started it for a result. */
fun returnResult(done: Activity, to: Activity) {
    val result = shadowOf(done)
    // The intent that started [done] is what ties this result to [to]'s pending request.
    shadowOf(to).receiveResult(done.intent, result.resultCode, result.resultIntent)
    idle()
}
