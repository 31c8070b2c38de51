/*
 * Robolectric tests of the account tab that drive the app as a person would. Each test opens the
 * tab on an empty bill store and adds bills through the add screen's category, keypad, date picker
 * and remark, then reads the list rows and month totals as the text shown. Details, edits and
 * deletes go through the details screen and its confirm dialog. comeBack pauses and resumes the
 * main screen so the tab sees what the closed screen saved. Dates are built from one Calendar
 * taken per test, so every expected string is derived the same way as the bills' dates.
 */
package com.dormevo.scan.move

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.scan.move.ui.MoveMainActivity
import com.dormevo.scan.move.ui.account.MoveAccountFragment
import com.dormevo.scan.move.ui.account.MoveAppendBillActivity
import com.dormevo.scan.move.ui.account.MoveBillDetailsActivity
import com.dormevo.scan.move.ui.account.MoveSharedPreUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import java.text.SimpleDateFormat
import java.util.Calendar

/** J33-J37: the account tab's months, and adding, viewing, editing and deleting a bill. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone's height, so that the list shows every bill

class MoveAccountTest {

    private lateinit var main: MoveMainActivity
    private lateinit var tab: MoveAccountFragment
    /**
     * Read once per test instance; lastMonth clones it, so it is never changed.
     */
    private val today: Calendar = Calendar.getInstance()

    @Before
    fun openTab() {
        main = startApp()
        // The bill store is a singleton: no bills from an earlier test.
        MoveSharedPreUtils.getInstance().setDataList("billInfoList", null)
        // ll_four is the account tab. idle lets its fragment be added before it is looked up.
        main.findViewById<View>(R.id.ll_four).performClick()
        idle()
        tab = main.supportFragmentManager.fragments.filterIsInstance<MoveAccountFragment>().single()
    }

    @After
    fun stopApp() = stopKoin()

    @Test
    fun eachMonthListsItsBillsUnderTheirDaysWithItsTotals() {
        addBill(R.id.rb_gz, "100", "奖金")
        // Plus, then the clear key deletes it again: 完成 saves the amount as typed.
        addBill(R.id.rb_jt, "30+c", "地铁")
        addBill(R.id.rb_cy, "20", "午饭", lastMonth(2))
        // Only this month's bills are listed: the lunch on the 2nd of last month is not here, and
        // the day row carries the day's income and expense.
        assertEquals(listOf("${day(today)} 收入：100 支出：30", "工资 奖金 100", "交通 地铁 -30"), shown())
        assertEquals("收入 100 支出 30", totals())

        main.findViewById<View>(R.id.tv_last_month).performClick()
        // The month label follows yyyy年MM月 for the month shown.
        assertEquals(SimpleDateFormat("yyyy年MM月").format(lastMonth(2).time), main.findViewById<TextView>(R.id.tv_month).text)
        assertEquals(listOf("${day(lastMonth(2))} 支出：20", "餐饮 午饭 -20"), shown())
        assertEquals("收入 0 支出 20", totals())

        // Stepping forward a month brings back this month's totals.
        main.findViewById<View>(R.id.tv_next_month).performClick()
        assertEquals("收入 100 支出 30", totals())
    }

    @Test
    fun aBillIsListedInTheMonthOfItsDate() {
        // 8, plus, 4.5 makes fill press 完成 twice: the first press shows the sum 12.5 and the
        // second saves it, listed as 12.50.
        addBill(R.id.rb_cy, "8+4.5", "早饭", lastMonth(3))
        assertEquals(emptyList<String>(), shown())
        main.findViewById<View>(R.id.tv_last_month).performClick()
        assertEquals(listOf("${day(lastMonth(3))} 支出：12.50", "餐饮 早饭 -12.50"), shown())
        assertEquals("收入 0 支出 12.50", totals())
    }

    @Test
    fun aBillsDetailsShowItsFields() {
        addBill(R.id.rb_gz, "2000", "月薪")
        val details = openBill("月薪")
        assertEquals(listOf("收入", "工资", "2000", date(today), "月薪"), fields(details))
    }

    @Test
    fun anEditShowsInTheDetailsAndInTheListOfItsMonth() {
        addBill(R.id.rb_cy, "30", "午饭")
        val details = openBill("午饭")
        edit(details, "45", "晚饭")
        assertEquals(listOf("支出", "餐饮", "45", date(today), "晚饭"), fields(details))
        // With no keys the amount stays 45, and only the date moves, to the 4th of last month.
        edit(details, "", "晚饭", lastMonth(4))
        assertEquals(date(lastMonth(4)), fields(details)[3])
        details.findViewById<View>(R.id.iv_back).performClick()
        comeBack()
        // The moved bill leaves this month's list and is listed under its new date instead.
        assertEquals(emptyList<String>(), shown())
        main.findViewById<View>(R.id.tv_last_month).performClick()
        assertEquals(listOf("${day(lastMonth(4))} 支出：45", "餐饮 晚饭 -45"), shown())
        assertEquals("收入 0 支出 45", totals())
    }

    @Test
    fun deletingABillRemovesThatBillAndItsAmount() {
        addBill(R.id.rb_cy, "10", "早饭")
        addBill(R.id.rb_jt, "20", "公交")
        delete("早饭")
        assertEquals(listOf("${day(today)} 支出：20", "交通 公交 -20"), shown())
        assertEquals("收入 0 支出 20", totals())
    }

    /** Ids freed by a delete are not given again while another bill, or day, still holds the next one. */
    @Test
    fun aDeleteAfterAnotherDeleteRemovesOnlyItsOwnBill() {
        // The tab shows last month throughout, which is where all these bills fall.
        main.findViewById<View>(R.id.tv_last_month).performClick()
        addBill(R.id.rb_cy, "1", "一", lastMonth(2))
        addBill(R.id.rb_cy, "2", "二", lastMonth(2))
        addBill(R.id.rb_cy, "3", "三", lastMonth(3))
        delete("一")
        addBill(R.id.rb_cy, "4", "四", lastMonth(2))
        delete("四")
        assertEquals(listOf("三", "二"), remarks())
        // Days are listed newest first: the 3rd's day now holds the second day id, and the 1st comes after it.
        delete("二")
        addBill(R.id.rb_cy, "5", "五", lastMonth(1))
        delete("五")
        assertEquals(listOf("三"), remarks())
        // Of the five bills, only 三 and its amount of 3 are left.
        assertEquals("收入 0 支出 3", totals())
    }

    @Test
    fun aDeleteAfterAnEditThatMovedTheBillRemovesIt() {
        addBill(R.id.rb_cy, "30", "午饭")
        val details = openBill("午饭")
        edit(details, "", "午饭", lastMonth(5))
        // The bill is deleted straight from the details after the move, without reopening them.
        details.findViewById<View>(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
        assertTrue(details.isFinishing)
        comeBack()
        main.findViewById<View>(R.id.tv_last_month).performClick()
        assertEquals(emptyList<String>(), shown())
        assertEquals("收入 0 支出 0", totals())
    }

    /**
     * The day is set to 1 before stepping back a month, then to the day asked for. The tests ask
     * only for days 1 to 5, which every month has. On the 31st of a month, the steps give the 1st,
     * the 1st of last month, and then, for example, its 3rd.
     */
    private fun lastMonth(day: Int) = (today.clone() as Calendar).apply {
        set(Calendar.DAY_OF_MONTH, 1)
        add(Calendar.MONTH, -1)
        set(Calendar.DAY_OF_MONTH, day)
    }

    private fun day(c: Calendar) = SimpleDateFormat("MM月dd日").format(c.time)

    private fun date(c: Calendar) = SimpleDateFormat("yyyy-MM-dd").format(c.time)

    /**
     * The direct children of a ViewGroup; any other view has none.
     */
    private val View.children get() = (this as? ViewGroup)?.let { group -> (0 until group.childCount).map { group.getChildAt(it) } } ?: emptyList()

    /**
     * The view and every descendant, depth first, with each parent before its children.
     */
    private fun View.all(): List<View> = listOf(this) + children.flatMap { it.all() }

    /**
     * Null when the id is missing or the view is not VISIBLE, so hidden fields drop out of shown()
     * instead of reading as empty.
     */
    private fun View.text(id: Int) = findViewById<TextView?>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /** The main screen comes to the front again, as when the screen it started closes. */
    private fun comeBack() {
        // Reflection calls Activity's own pause and resume steps on main. performResume takes
        // whether a pause follows and a reason string.
        ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, main, "performPause")
        ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, main, "performResume",
            from(Boolean::class.javaPrimitiveType, false), from(String::class.java, "back"))
        idle()
    }

    /** The list as shown: each day's date and totals, each bill's category, remark and amount. */
    private fun shown(): List<String> {
        // idle(1) lets a second of posted work run, so the list reflects the latest change.
        idle(1)
        // Each row is either a bill, with id ll_bill_details, or a day header. A header whose
        // income view is hidden reads "<day> 支出：20".
        return tab.requireView().findViewById<RecyclerView>(R.id.rv_bill).children.map { row ->
            val ids = if (row.id == R.id.ll_bill_details) listOf(R.id.tv_name, R.id.tv_remark, R.id.tv_amount)
            else listOf(R.id.tv_time, R.id.tv_month_income, R.id.tv_month_expend)
            ids.mapNotNull { row.text(it) }.joinToString(" ")
        }
    }

    /**
     * Day headers contain 月 from their date. Each bill row reads category, remark, amount, so its
     * second word is the remark.
     */
    private fun remarks() = shown().filter { !it.contains("月") }.map { it.split(" ")[1] }

    /**
     * A hidden total reads as null in the string.
     */
    private fun totals() = "${tab.requireView().text(R.id.tv_total_income)} ${tab.requireView().text(R.id.tv_total_expend)}"

    private fun fields(details: Activity) = listOf(R.id.tv_type_name, R.id.tv_bill_name, R.id.tv_amount, R.id.tv_time, R.id.tv_remarks)
        .map { details.findViewById<TextView>(it).text.toString() }

    /**
     * single fails unless exactly one listed row has this remark, so the tests keep remarks unique
     * within the month shown.
     */
    private fun openBill(remark: String): MoveBillDetailsActivity {
        idle(1)
        tab.requireView().findViewById<RecyclerView>(R.id.rv_bill).children.single { it.text(R.id.tv_remark) == remark }.performClick()
        return open(main)
    }

    /** Taps [button] until [on] starts a screen: the app's buttons take one tap in two seconds. */
    private fun tap(button: View, on: Activity) = waitUntil { button.performClick(); shadowOf(on).peekNextStartedActivity() != null }

    /** 记一笔: the category, the keypad (c is the clear key), a date through the picker, a remark, then 完成. */
    private fun addBill(category: Int, keys: String, remark: String, date: Calendar? = null) {
        // The add screen is started from main, so tap waits on main's started activities.
        tap(main.findViewById(R.id.tv_append_bill), main)
        val add = open<MoveAppendBillActivity>(main)
        val radio = add.findViewById<View>(category)
        // Income categories sit in mrg_income and need the income tab tapped first; other
        // categories are tapped directly.
        if ((radio.parent as View).id == R.id.mrg_income) add.findViewById<View>(R.id.ll_income).performClick()
        radio.performClick()
        fill(add, keys, remark, date)
        comeBack()
    }

    /** From the details: 编辑, the keypad (the first key replaces the amount), a date, a remark, then 完成. */
    private fun edit(details: Activity, keys: String, remark: String, date: Calendar? = null) {
        // The edit screen is started by the details screen, and returnResult hands its result back
        // there.
        tap(details.findViewById(R.id.tv_editor), details)
        val edit = open<MoveAppendBillActivity>(details)
        fill(edit, keys, remark, date)
        returnResult(edit, details)
    }

    private fun fill(add: Activity, keys: String, remark: String, date: Calendar?) {
        val digits = listOf(R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9)
        // Each key maps to its button: . to the dot, + to plus, c to clear, and a digit to the
        // digit list through key - '0'. Any other character throws there.
        for (key in keys) add.findViewById<View>(mapOf('.' to R.id.tv_dot, '+' to R.id.tv_plus, 'c' to R.id.rl_clear)[key] ?: digits[key - '0']).performClick()
        if (date != null) {
            add.findViewById<View>(R.id.tv_time).performClick()
            // The picker is the latest dialog; all() gathers its views so that the wheels and the
            // 确定 button can be found.
            val picker = ShadowDialog.getLatestDialog().window!!.decorView.all()
            val wheels = picker.filterIsInstance<NumberPicker>()
            // Each wheel turned to the year, the month and the day.
            listOf(date[Calendar.YEAR], date[Calendar.MONTH] + 1, date[Calendar.DAY_OF_MONTH]).forEachIndexed { i, value ->
                shadowOf(wheels[i]).onValueChangeListener.onValueChange(wheels[i], wheels[i].value, value)
            }
            picker.filterIsInstance<TextView>().single { it.text == "确定" }.performClick()
        }
        add.findViewById<EditText>(R.id.et_remarks).setText(remark)
        val finish = add.findViewById<TextView>(R.id.tv_finish)
        // = shows while a sum is pending. Its click evaluates the sum, and the next click saves.
        if (finish.text == "=") finish.performClick()
        finish.performClick()
        // The add screen finishing shows the save went through.
        assertTrue(add.isFinishing)
    }

    private fun delete(remark: String) {
        val details = openBill(remark)
        details.findViewById<View>(R.id.tv_delete).performClick()
        // The confirm dialog's own tv_delete confirms the delete.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_delete).performClick()
        assertTrue(details.isFinishing)
        comeBack()
    }
}
