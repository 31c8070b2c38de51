/*
 * Checks three home-screen features: the today-in-history list, the horoscope tabs, and the choice
 * of star sign, which must survive a restart. Every expected value is read back from JisuApi for
 * today's date, so the assertions follow whatever the server answers rather than fixed text. The
 * horoscope helper opens the horoscope tab and waits until today's summary for a given sign
 * appears. The other assertions run only after that wait. The sign test stops Koin and recreates
 * the application and splash screen, so the stored choice has to come back from MoveMmkvUtil.
 */
package com.dormevo.scan.move

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.scan.move.adapter.MoveTodayHistoryAdapter
import com.dormevo.scan.move.ui.MoveMainActivity
import com.dormevo.scan.move.ui.home.MoveStarSelectActivity
import com.dormevo.scan.move.ui.splash.MoveSplashActivity
import com.dormevo.scan.move.util.MoveMmkvUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.JisuApi
import java.time.LocalDate
import java.util.Calendar

/** Today in history on the home tab (J17), the horoscope (J31) and picking a sign (J32), against the stand-in JisuAPI. */
@RunWith(RobolectricTestRunner::class)
class MoveHistoryHoroscopeTest {

    /**
     * Stops Koin after each test so the next test's startApp can start it again without clashing
     * with the previous graph.
     */
    @After
    fun stopApp() = stopKoin()

    /** The part (today, tomorrow, week, month, year) of the server's fortune for sign [astroid] today. */
    private fun fortune(astroid: Int, part: String) = JisuApi.fortune(astroid, LocalDate.now())[part] as Map<*, *>

    /**
     * Opens the horoscope tab and returns only once the content view shows today's summary for
     * [astroid], so callers can assert immediately after.
     */
    private fun horoscope(main: MoveMainActivity, astroid: Int) {
        main.findViewById<View>(R.id.ll_five).performClick()
        idle()
        val summary = main.findViewById<TextView>(R.id.star_sign_content)
        waitUntil { summary.text.toString() == fortune(astroid, "today")["presummary"] }
    }

    private fun text(main: MoveMainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    @Test
    fun theHomeTabListsTheEventsOfTheAppsDate() {
        val main = startApp()
        val today = Calendar.getInstance()
        // Calendar.MONTH counts from zero, so March gives 2 and the +1 turns it into the 3 that
        // the history call expects.
        val events = JisuApi.history(today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))
        assertTrue(events.isNotEmpty())
        val list = main.findViewById<RecyclerView>(R.id.tv_today_history_recycler)
        waitUntil { list.adapter!!.itemCount > 0 }
        // The adapter must hold the same titles in the same order as the server's list, not only
        // the same count.
        assertEquals(events.map { it["title"] }, (list.adapter as MoveTodayHistoryAdapter).data.map { it.title })
        // Lets the RecyclerView lay out its rows, because getChildAt(0) returns nothing before
        // layout.
        idle()
        val first = list.getChildAt(0)
        // The year cell shows the server's year with 年 appended, so a year of 1949 appears as
        // 1949年.
        assertEquals(events[0]["year"] + "年", first.findViewById<TextView>(R.id.tv_today_history_year).text.toString())
        assertEquals(events[0]["title"], first.findViewById<TextView>(R.id.tv_today_history_title).text.toString())
    }

    @Test
    fun eachHoroscopeTabShowsItsPartOfTheServersAnswer() {
        val main = startApp()
        horoscope(main, 1)
        // The second radio button switches to tomorrow's part; an integer career score such as 4
        // must appear as a rating of 4.0.
        main.findViewById<View>(R.id.constellation_radio_two).performClick()
        val tomorrow = fortune(1, "tomorrow")
        assertEquals((tomorrow["career"] as Int).toFloat(), main.findViewById<RatingBar>(R.id.star_sign_rating_4).rating)
        assertEquals(tomorrow["presummary"], text(main, R.id.star_sign_content))
        assertEquals("幸运颜色\t\t" + tomorrow["color"], text(main, R.id.ll_star_sign_6))
        // The fourth button shows the month's career text, yet rating 2 is asserted against
        // today's love score.
        main.findViewById<View>(R.id.constellation_radio_four).performClick()
        val today = fortune(1, "today")
        assertEquals((today["love"] as Int).toFloat(), main.findViewById<RatingBar>(R.id.star_sign_rating_2).rating)
        assertEquals(fortune(1, "month")["career"], text(main, R.id.tv_work_fortune))
    }

    @Test
    fun aPickedSignIsAskedForAndShownAlsoAfterTheAppStartsAgain() {
        val main = startApp()
        horoscope(main, 1)
        main.findViewById<View>(R.id.tv_star_setting).performClick()
        val select = open<MoveStarSelectActivity>(main)
        idle()
        // The fifth sign of the grid, 双子座, is JisuAPI's sign 3.
        select.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        assertTrue(select.isFinishing)
        // Tapping adapter position 4 stores 5 under star_position.
        assertEquals(5, MoveMmkvUtil.getInt("star_position"))
        // Hands the finished select screen's result back to main, which then reloads the horoscope
        // for sign 3.
        returnResult(select, main)
        waitUntil { text(main, R.id.star_sign_content) == fortune(3, "today")["presummary"] }
        assertEquals("双子座", text(main, R.id.star_sign_name))

        // Stopping Koin and calling the application's onCreate again, then starting from the
        // splash screen, restarts the app in the same process, so only the persisted choice links
        // the two halves.
        stopKoin()
        RuntimeEnvironment.getApplication().onCreate()
        val splash = Robolectric.buildActivity(MoveSplashActivity::class.java).setup().get()
        idle(4)
        val again = open<MoveMainActivity>(splash)
        horoscope(again, 3)
        assertEquals("双子座", text(again, R.id.star_sign_name))
    }
}
