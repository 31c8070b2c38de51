/*
 * Lets the user enter a new income or expense bill, or edit an existing one, in a month-by-month
 * list stored under the "billInfoList" key of MoveSharedPreUtils. initView sets up the default
 * expense tab and, when isAppend is 2, fills the form from intent extras. initData wires the tabs,
 * the two category groups, the keypad and the finish key. The keypad builds a one-operator
 * expression in tv_amount through appendNumber, dotInput and calculateNumber. On save,
 * appendMonthBillDate adds the bill to its month and day totals, reading the shared fields
 * billType, billName and billDate plus the amount and remarks views, so those must hold their
 * final values first.
 */
package com.dormevo.scan.move.ui.account

import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener

import com.dormevo.scan.move.R
import com.dormevo.scan.move.bean.account.MoveHomeBillBean
import com.dormevo.scan.move.bean.account.MoveLocalBillInfo
import com.dormevo.scan.move.bean.account.MoveSingleBillBean
import com.dormevo.scan.move.ui.base.MoveBaseActivity
import com.dormevo.scan.move.util.DateUtils
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.util.MoveToastUtils
import com.umeng.analytics.MobclickAgent

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Form state lives in mutable fields shared by the click handlers and appendMonthBillDate. The
 * text of tv_amount is the only record of the amount: the keypad edits it as a string, and
 * BigDecimal parses it at save time.
 */
class MoveAppendBillActivity : MoveBaseActivity() {
    //判断当前是新增还是修改账单
    var isAppend = 1
    /**
     * Id of the radio button last checked in either category group, or -1 before any choice. The
     * tab handlers use it to uncheck that button when the bill type is switched in add mode.
     */
    var chooseCheckedId = -1

    override fun setLayoutId(): Int = R.layout.ac_add_bill

    override fun initView(savedInstanceState: Bundle?) {
        MoveStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))

        //软键盘和输入框的监听事件
        AndroidBugInputBoxAndSoftKeyboard.assistActivity(this, true, object : AndroidBugInputBoxAndSoftKeyboard.OnChangeListener {
            override fun showChange(isShowSoftKeyboard: Boolean) {
                // The bottom area is toggled only while the bill info panel is visible, which is
                // after a category has been picked or in edit mode. While the keyboard is up,
                // ll_bottom is hidden and the remarks field shows its cursor; both revert when the
                // keyboard closes.
                if (findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility == View.VISIBLE) {
                    if (isShowSoftKeyboard) {
                        findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                        findViewById<MoveContainsEmojiEditText>(R.id.et_remarks).setCursorVisible(true)
                    } else {
                        findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                        findViewById<MoveContainsEmojiEditText>(R.id.et_remarks).setCursorVisible(false)
                    }
                }
            }
        })

        val dm = DisplayMetrics();
        windowManager.defaultDisplay.getMetrics(dm)
        // Screen height in pixels. Half of it is the scroll offset used to bring the lower rows of
        // category buttons into view.
        screenHeight = dm.heightPixels
        // The default state is the expense tab: its indicator shown, its label bold, the expense
        // group visible, and the info panel hidden until a category is picked.
        findViewById<View>(R.id.view_expend).visibility =
            View.VISIBLE
        findViewById<View>(R.id.view_income).visibility =
            View.INVISIBLE
        findViewById<TextView>(R.id.tv_expend).typeface =
            Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.tv_income).typeface =
            Typeface.DEFAULT
        findViewById<MoveMultiLineRadioGroup>(R.id.mrg_expend).visibility =
            View.VISIBLE
        findViewById<MoveMultiLineRadioGroup>(R.id.mrg_income).visibility =
            View.GONE
        findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility =
            View.GONE

        val todayCalendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        // The label and billDate both start as today in "yyyy-MM-dd". Later, the first seven
        // characters of billDate form the "yyyy-MM" month key used to find the stored month.
        findViewById<TextView>(R.id.tv_time).text = dateFormat.format(todayCalendar.time)
        billDate = dateFormat.format(todayCalendar.time)

        // 1 means add and 2 means edit, with 1 as the default when the extra is absent. The UI and
        // keypad test for == 2, while the finish handler takes its add path only for 1 and treats
        // every other value as an edit. billId and dailyBillId fall back to 0 when their extras
        // are missing.
        isAppend = intent.getIntExtra("isAppend", 1)
        billId = intent.getLongExtra("billId", 0)
        billDateId = intent.getLongExtra("billDateId", 0)

        // Edit mode fills the form from the caller's extras. billOldDate keeps the starting date
        // so the finish handler can tell whether the bill was moved to another date.
        if (isAppend == 2) {
            // chooseMonth is overwritten only when the extra is present; otherwise it stays null
            // and matches no stored month with a non-null date in the edit search.
            intent.getStringExtra("chooseMonth")?.let { chooseMonth = it }
            billName = intent.getStringExtra("billName")
            // The caller's amount goes straight into tv_amount. isFistEdit then makes the first
            // keypad press replace it instead of extending it.
            findViewById<TextView>(R.id.tv_amount).text = intent.getStringExtra("billAmount")
            billDate = intent.getStringExtra("billDate")
            billOldDate = billDate
            findViewById<TextView>(R.id.tv_time).text = billDate
            findViewById<MoveContainsEmojiEditText>(R.id.et_remarks).setText(intent.getStringExtra("remarks"))
            val billTypeName = intent.getStringExtra("billTypeName")
            // Id of the day entry that holds the book. Together with chooseMonth and billId, it
            // forms the path the finish handler follows to reach the stored book.
            dailyBillId = intent.getLongExtra("dailyBillId", 0)

            // The stored type name decides the tab: "支出" selects expense (billType 2), and
            // anything else selects income (billType 1). The opposite tab's clickable layout is
            // hidden, so the type cannot be switched while editing.
            if (billTypeName == "支出") {
                billType = 2
                findViewById<LinearLayout>(R.id.ll_income).visibility = View.GONE
                findViewById<View>(R.id.view_expend).visibility = View.GONE
                findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT_BOLD
                findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT
                findViewById<MoveMultiLineRadioGroup>(R.id.mrg_expend).visibility = View.VISIBLE
                findViewById<MoveMultiLineRadioGroup>(R.id.mrg_income).visibility = View.GONE

                // Falls back to rb_cy when billName matches no expense category. Categories
                // further down the grid also schedule a scroll: some scroll half the screen height
                // after 300 ms, others go to the bottom through scrollToShow.
                var checkedId = R.id.rb_cy
                when (billName) {
                    "餐饮" -> {
                        checkedId = R.id.rb_cy
                    }
                    "交通" -> {
                        checkedId = R.id.rb_jt
                    }
                    "购物" -> {
                        checkedId = R.id.rb_gw
                    }
                    "日用" -> {
                        checkedId = R.id.rb_ry
                    }
                    "娱乐" -> {
                        checkedId = R.id.rb_yl
                    }
                    "水果" -> {
                        checkedId = R.id.rb_sg
                    }
                    "蔬菜" -> {
                        checkedId = R.id.rb_sc
                    }
                    "服饰" -> {
                        checkedId = R.id.rb_fs
                    }
                    "零食" -> {
                        checkedId = R.id.rb_ls
                    }
                    "旅行" -> {
                        checkedId = R.id.rb_lx
                        // The scroll is deferred by 300 ms rather than done inline, so it runs
                        // after initView returns and the ScrollView has content to move.
                        findViewById<ScrollView>(R.id.scroll).postDelayed(
                            object : Runnable {
                                override fun run() {
                                    findViewById<ScrollView>(R.id.scroll).scrollBy(0, screenHeight / 2)
                                }
                            }, 300
                        );
                    }
                    "长辈" -> {
                        checkedId = R.id.rb_zb
                    }
                    "通讯" -> {
                        checkedId = R.id.rb_tx
                    }
                    "运动" -> {
                        checkedId = R.id.rb_yd
                    }
                    "孩子" -> {
                        checkedId = R.id.rb_hz
                    }
                    "书籍" -> {
                        checkedId = R.id.rb_shuj
                        scrollToShow()
                    }
                    "数码" -> {
                        checkedId = R.id.rb_sm
                        findViewById<ScrollView>(R.id.scroll).postDelayed(
                            object : Runnable {
                                override fun run() {
                                    findViewById<ScrollView>(R.id.scroll).scrollBy(0, screenHeight / 2)
                                }
                            }, 300
                        );
                    }
                    "医疗" -> {
                        checkedId = R.id.rb_yil
                        scrollToShow()
                    }
                    "汽车" -> {
                        checkedId = R.id.rb_qc
                        scrollToShow()
                    }
                    "学习" -> {
                        checkedId = R.id.rb_xx
                        scrollToShow()
                    }
                    "亲友" -> {
                        checkedId = R.id.rb_qy
                        scrollToShow()
                    }
                    "社交" -> {
                        checkedId = R.id.rb_sj
                        findViewById<ScrollView>(R.id.scroll).postDelayed(
                            object : Runnable {
                                override fun run() {
                                    findViewById<ScrollView>(R.id.scroll).scrollBy(0, screenHeight / 2)
                                }
                            }, 300
                        );
                    }
                    "美容" -> {
                        checkedId = R.id.rb_mr
                    }
                    "维修" -> {
                        checkedId = R.id.rb_wx
                        scrollToShow()
                    }
                    "宠物" -> {
                        checkedId = R.id.rb_cw
                        scrollToShow()
                    }
                    "住房" -> {
                        checkedId = R.id.rb_zf
                    }
                    "礼物" -> {
                        checkedId = R.id.rb_lw
                        scrollToShow()
                    }
                    "办公" -> {
                        checkedId = R.id.rb_bg
                        scrollToShow()
                    }
                    "礼金" -> {
                        checkedId = R.id.rb_expend_lj
                        scrollToShow()
                    }
                    "捐赠" -> {
                        checkedId = R.id.rb_jz
                        scrollToShow()
                    }
                    "快递" -> {
                        checkedId = R.id.rb_kd
                        scrollToShow()
                    }
                    "烟酒" -> {
                        checkedId = R.id.rb_yj
                        findViewById<ScrollView>(R.id.scroll).postDelayed(
                            object : Runnable {
                                override fun run() {
                                    findViewById<ScrollView>(R.id.scroll).scrollBy(0, screenHeight / 2)
                                }
                            }, 300
                        );
                    }
                    "居家" -> {
                        checkedId = R.id.rb_jj
                    }
                    "其他" -> {
                        checkedId = R.id.rb_expend_qt
                        scrollToShow()
                    }
                }
                // The chosen button is checked, and its id is recorded both in chooseCheckedId and
                // in the group's mCheckedId. This lets the tab handlers and the group agree on
                // which button to clear later.
                findViewById<RadioButton>(checkedId).isChecked = true
                chooseCheckedId = checkedId
                findViewById<MoveMultiLineRadioGroup>(R.id.mrg_expend).mCheckedId = checkedId
            } else {
                billType = 1
                findViewById<LinearLayout>(R.id.ll_expend).visibility = View.GONE
                findViewById<View>(R.id.view_expend).visibility = View.INVISIBLE
                findViewById<View>(R.id.view_income).visibility = View.GONE
                findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT
                findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT_BOLD
                findViewById<MoveMultiLineRadioGroup>(R.id.mrg_expend).visibility = View.GONE
                findViewById<MoveMultiLineRadioGroup>(R.id.mrg_income).visibility = View.VISIBLE

                // Income falls back to rb_gz when billName matches none of the five income names.
                var checkedId = R.id.rb_gz
                when (billName) {
                    "工资" -> {
                        checkedId = R.id.rb_gz
                    }
                    "理财" -> {
                        checkedId = R.id.rb_lc
                    }
                    "兼职" -> {
                        checkedId = R.id.rb_jianz
                    }
                    "礼金" -> {
                        checkedId = R.id.rb_income_lj
                    }
                    "其他" -> {
                        checkedId = R.id.rb_income_qt
                    }
                }
                findViewById<RadioButton>(checkedId).isChecked = true
                chooseCheckedId = checkedId
                findViewById<MoveMultiLineRadioGroup>(R.id.mrg_income).mCheckedId =
                    checkedId
            }

            // In edit mode the info panel is shown at once because a category is already set. In
            // add mode it appears only when a category listener runs.
            findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
        }
    }

    /**
     * Posts fullScroll(FOCUS_DOWN) to the view's message queue, so the page is scrolled to its
     * bottom after any pending layout rather than during the current call. It is used for the
     * categories at the end of the expense grid.
     */
    fun scrollToShow() {
        findViewById<ScrollView>(R.id.scroll).post(object:Runnable{
            override fun run() {
                findViewById<ScrollView>(R.id.scroll).fullScroll(ScrollView.FOCUS_DOWN)
            }
        })
    }

    override fun initData() {
        //返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        //选择类型支出
        findViewById<LinearLayout>(R.id.ll_expend).setOnClickListener {
            MobclickAgent.onEvent(this, "expend")
            // In add mode, switching to expense resets the whole form: billType becomes 2, the
            // checked category is cleared in both groups, the info panel is hidden, billName,
            // remarks and amount are emptied, and the date returns to today. In edit mode only the
            // tab visuals below change.
            if (isAppend != 2) {
                billType = 2
                if (findViewById<MoveMultiLineRadioGroup>(R.id.mrg_income).mCheckedId != -1) {
                    findViewById<RadioButton>(chooseCheckedId).isChecked = false
                    findViewById<MoveMultiLineRadioGroup>(R.id.mrg_income).mCheckedId = -1
                    findViewById<MoveMultiLineRadioGroup>(R.id.mrg_expend).mCheckedId = -1
                }
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility =
                    View.GONE
                billName = ""
                findViewById<MoveContainsEmojiEditText>(R.id.et_remarks).setText("")
                // Amount reset to "0", which appendNumber treats as empty and the finish handler
                // refuses to save.
                findViewById<TextView>(R.id.tv_amount).text = "0"
                val todayCalendar = Calendar.getInstance()
                val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                findViewById<TextView>(R.id.tv_time).text = dateFormat.format(todayCalendar.time)
                billDate = dateFormat.format(todayCalendar.time)
            }
            findViewById<View>(R.id.view_expend).visibility =
                View.VISIBLE
            findViewById<View>(R.id.view_income).visibility =
                View.INVISIBLE
            findViewById<TextView>(R.id.tv_expend).typeface =
                Typeface.DEFAULT_BOLD
            findViewById<TextView>(R.id.tv_income).typeface =
                Typeface.DEFAULT
            findViewById<MoveMultiLineRadioGroup>(R.id.mrg_expend).visibility =
                View.VISIBLE
            findViewById<MoveMultiLineRadioGroup>(R.id.mrg_income).visibility =
                View.GONE
        }

        //选择类型收入
        findViewById<LinearLayout>(R.id.ll_income).setOnClickListener {
            MobclickAgent.onEvent(this, "income")
            // Mirrors the expense tab. In add mode it sets billType 1 and resets the same fields,
            // clearing the checked button only when chooseCheckedId is not -1. The visual switch
            // below runs in both modes.
            if (isAppend != 2) {
                billType = 1
                if (chooseCheckedId != -1) {
                    findViewById<RadioButton>(chooseCheckedId).isChecked = false
                    findViewById<MoveMultiLineRadioGroup>(R.id.mrg_income).mCheckedId = -1
                    findViewById<MoveMultiLineRadioGroup>(R.id.mrg_expend).mCheckedId = -1
                }
                billName = ""
                findViewById<MoveContainsEmojiEditText>(R.id.et_remarks).setText("")
                findViewById<TextView>(R.id.tv_amount).text = "0"
                val todayCalendar = Calendar.getInstance()
                val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                findViewById<TextView>(R.id.tv_time).text = dateFormat.format(todayCalendar.time)
                billDate = dateFormat.format(todayCalendar.time)
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility =
                    View.GONE
            }
            findViewById<View>(R.id.view_expend).visibility =
                View.INVISIBLE
            findViewById<View>(R.id.view_income).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.tv_expend).typeface =
                Typeface.DEFAULT
            findViewById<TextView>(R.id.tv_income).typeface =
                Typeface.DEFAULT_BOLD
            findViewById<MoveMultiLineRadioGroup>(R.id.mrg_expend).visibility =
                View.GONE
            findViewById<MoveMultiLineRadioGroup>(R.id.mrg_income).visibility =
                View.VISIBLE
        }

        //选择支出
        findViewById<MoveMultiLineRadioGroup>(R.id.mrg_expend).setOnCheckedChangeListener(object : MoveMultiLineRadioGroup.OnCheckedChangeListener{
            // Each pick records the button id, forces billType 2 and maps the id to the stored
            // category name; an unknown id gives an empty name. Buttons near the bottom of the
            // grid also scroll the page, either to half the screen height or fully down, and any
            // pick reveals the info panel.
            override fun onCheckedChanged(group: MoveMultiLineRadioGroup, checkedId: Int) {
                MobclickAgent.onEvent(this@MoveAppendBillActivity, "expendType")
                chooseCheckedId = checkedId
                billType = 2
                when (checkedId) {
                    R.id.rb_cy -> {
                        billName = "餐饮"
                    }
                    R.id.rb_jt -> {
                        billName = "交通"
                    }
                    R.id.rb_gw -> {
                        billName = "购物"
                    }
                    R.id.rb_ry -> {
                        billName = "日用"
                    }
                    R.id.rb_yl -> {
                        billName = "娱乐"
                    }
                    R.id.rb_sg -> {
                        billName = "水果"
                    }
                    R.id.rb_sc -> {
                        billName = "蔬菜"
                    }
                    R.id.rb_ls -> {
                        billName = "零食"
                    }
                    R.id.rb_fs -> {
                        billName = "服饰"
                    }
                    R.id.rb_lx -> {
                        billName = "旅行"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_zb -> {
                        billName = "长辈"
                    }
                    R.id.rb_tx -> {
                        billName = "通讯"
                    }
                    R.id.rb_yd -> {
                        billName = "运动"
                    }
                    R.id.rb_hz -> {
                        billName = "孩子"
                    }
                    R.id.rb_shuj -> {
                        billName = "书籍"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_sm -> {
                        billName = "数码"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_yil -> {
                        billName = "医疗"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_qc -> {
                        billName = "汽车"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_xx -> {
                        billName = "学习"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_qy -> {
                        billName = "亲友"
                        scrollToShow()
                    }
                    R.id.rb_sj -> {
                        billName = "社交"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_mr -> {
                        billName = "美容"
                    }
                    R.id.rb_zf -> {
                        billName = "住房"
                    }
                    R.id.rb_cw -> {
                        billName = "宠物"
                        scrollToShow()
                    }
                    R.id.rb_bg -> {
                        billName = "办公"
                        scrollToShow()
                    }
                    R.id.rb_wx -> {
                        billName = "维修"
                        scrollToShow()
                    }
                    R.id.rb_yj -> {
                        billName = "烟酒"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_jj -> {
                        billName = "居家"
                    }
                    R.id.rb_lw -> {
                        billName = "礼物"
                        scrollToShow()
                    }
                    R.id.rb_expend_lj -> {
                        billName = "礼金"
                        scrollToShow()
                    }
                    R.id.rb_jz -> {
                        billName = "捐赠"
                        scrollToShow()
                    }
                    R.id.rb_kd -> {
                        billName = "快递"
                        scrollToShow()
                    }
                    R.id.rb_expend_qt -> {
                        billName = "其他"
                        scrollToShow()
                    }
                    else -> {
                        billName = ""
                    }
                }
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
            }
        })

        //选择收入
        findViewById<MoveMultiLineRadioGroup>(R.id.mrg_income).setOnCheckedChangeListener(object :
            MoveMultiLineRadioGroup.OnCheckedChangeListener {
            // Works like the expense listener for the five income categories, but sets billType 1
            // and never scrolls.
            override fun onCheckedChanged(group: MoveMultiLineRadioGroup, checkedId: Int) {
                MobclickAgent.onEvent(this@MoveAppendBillActivity, "incomeType")
                chooseCheckedId = checkedId
                billType = 1
                billName = when (checkedId) {
                    R.id.rb_gz -> {
                        "工资"
                    }
                    R.id.rb_lc -> {
                        "理财"
                    }
                    R.id.rb_jianz -> {
                        "兼职"
                    }
                    R.id.rb_income_lj -> {
                        "礼金"
                    }
                    R.id.rb_income_qt -> {
                        "其他"
                    }
                    else -> {
                        ""
                    }
                }
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
            }
        })

        //选择时间
        MoveRxUtils.doubleClick(findViewById<TextView>(R.id.tv_time), object : MoveRxUtils.OnEvent {
            // Opens the date picker, which writes the chosen date into both tv_time and billDate.
            override fun onEventClick() {
                showChooseTime()
            }
        })

        //0
        findViewById<TextView>(R.id.tv_0).setOnClickListener {
            // In edit mode tv_amount starts with the caller's amount, so the first digit press
            // clears it and starts a new number; isFistEdit then stays false for the rest of the
            // screen's life. Later presses, and every press in add mode, append. For example, an
            // edit opened with "30" shows "5" after pressing 5, not "305". The other digit keys
            // follow the same pattern.
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("0")
                } else {
                    appendNumber("0")
                }
            } else {
                appendNumber("0")
            }
        }

        //1
        findViewById<TextView>(R.id.tv_1).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("1")
                } else {
                    appendNumber("1")
                }
            } else {
                appendNumber("1")
            }
        }

        //2
        findViewById<TextView>(R.id.tv_2).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("2")
                } else {
                    appendNumber("2")
                }
            } else {
                appendNumber("2")
            }
        }

        //3
        findViewById<TextView>(R.id.tv_3).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("3")
                } else {
                    appendNumber("3")
                }
            } else {
                appendNumber("3")
            }
        }

        //4
        findViewById<TextView>(R.id.tv_4).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("4")
                } else {
                    appendNumber("4")
                }
            } else {
                appendNumber("4")
            }
        }

        //5
        findViewById<TextView>(R.id.tv_5).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("5")
                } else {
                    appendNumber("5")
                }
            } else {
                appendNumber("5")
            }
        }


        //6
        findViewById<TextView>(R.id.tv_6).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("6")
                } else {
                    appendNumber("6")
                }
            } else {
                appendNumber("6")
            }
        }

        //7
        findViewById<TextView>(R.id.tv_7).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("7")
                } else {
                    appendNumber("7")
                }
            } else {
                appendNumber("7")
            }
        }

        //8
        findViewById<TextView>(R.id.tv_8).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("8")
                } else {
                    appendNumber("8")
                }
            } else {
                appendNumber("8")
            }
        }

        //9
        findViewById<TextView>(R.id.tv_9).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("9")
                } else {
                    appendNumber("9")
                }
            } else {
                appendNumber("9")
            }
        }

        //点
        findViewById<TextView>(R.id.tv_dot).setOnClickListener {
            // In edit mode, the first press of the decimal key resets the amount to "0" instead of
            // empty, so dotInput turns it into "0.".
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = "0"
                    dotInput()
                } else {
                    dotInput()
                }
            } else {
                dotInput()
            }
        }

        //加号
        findViewById<TextView>(R.id.tv_plus).setOnClickListener {
            // Keeps one operator at a time. A trailing "-" is swapped for "+", a trailing "+" is
            // left as it is, and otherwise any pending expression is evaluated before "+" is
            // appended. A leading "-" from a negative result is skipped when looking for an
            // operator. For example, "12+3" becomes "15.00+", while "-5.00" becomes "-5.00+"
            // without evaluation.
            val allAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
            val chooseS = allAmount.substring(allAmount.length - 1, allAmount.length)
            if (chooseS == "-") {
                val firstS = allAmount.substring(0, allAmount.length - 1)
                findViewById<TextView>(R.id.tv_amount).text = "$firstS+"
            } else if (chooseS != "+") {
                var firstS = ""
                if (allAmount.isNotEmpty()) {
                    firstS = allAmount.substring(0, 1)
                }
                if (firstS == "-") {
                    val secondS = allAmount.substring(1, allAmount.length)
                    if (secondS.contains("-") || secondS.contains("+")) {
                        calculateNumber()
                    }
                } else if (allAmount.contains("-") || allAmount.contains("+")) {
                    calculateNumber()
                }
                val calculatedAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
                findViewById<TextView>(R.id.tv_amount).text = "$calculatedAmount+"
            }
            // Setting "=" turns the finish key into an evaluate key until calculateNumber runs or
            // the operator is deleted.
            findViewById<TextView>(R.id.tv_finish).text = "="
        }

        //减号
        findViewById<TextView>(R.id.tv_minus).setOnClickListener {
            // Works like the plus key with the roles swapped: a trailing "+" becomes "-", a
            // trailing "-" is ignored, and otherwise any pending expression is evaluated before
            // "-" is appended. For example, "8-10" evaluates to -2 and becomes "-2.00-", whose
            // leading "-" appendNumber and calculateNumber then treat as the sign.
            val allAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
            val chooseS = allAmount.substring(allAmount.length - 1, allAmount.length)
            if (chooseS == "-") {

            } else if (chooseS == "+") {
                val firstS = allAmount.substring(0, allAmount.length - 1)
                findViewById<TextView>(R.id.tv_amount).text = "$firstS-"
            } else {
                var firstS = ""
                if (allAmount.isNotEmpty()) {
                    firstS = allAmount.substring(0, 1)
                }
                if (firstS == "-") {
                    val secondS = allAmount.substring(1, allAmount.length)
                    if (secondS.contains("-") || secondS.contains("+")) {
                        calculateNumber()
                    }
                } else if (allAmount.contains("-") || allAmount.contains("+")) {
                    calculateNumber()
                }
                val calculatedAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
                findViewById<TextView>(R.id.tv_amount).text = "$calculatedAmount-"
            }
            findViewById<TextView>(R.id.tv_finish).text = "="
        }

        //完成
        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            // The label doubles as a mode flag. "=" means an expression is pending, so this press
            // only evaluates it and restores the "完成" label; any other label saves the bill.
            if (findViewById<TextView>(R.id.tv_finish).text == "=") {
                calculateNumber()
                findViewById<TextView>(R.id.tv_finish).text = "完成"
            } else {
                MobclickAgent.onEvent(this, "appendBill")
                // Saving is refused with a toast when zero is written as "0", "0.0", "0.00" or
                // "0.", and for any text containing "-", which rules out the negative results
                // calculateNumber can produce.
                if (findViewById<TextView>(R.id.tv_amount).text != "0" && findViewById<TextView>(R.id.tv_amount).text != "0.0"
                    && findViewById<TextView>(R.id.tv_amount).text != "0.00"
                    && findViewById<TextView>(R.id.tv_amount).text != "0."
                    && !findViewById<TextView>(R.id.tv_amount).text.contains("-")
                ) {
                    // The stored month list may be null when nothing has been saved yet; the add
                    // path replaces a null list with an empty one.
                    var dataList: MutableList<MoveLocalBillInfo>? =
                        MoveSharedPreUtils.getInstance().getDataList("billInfoList")
                    val newInfo = MoveLocalBillInfo()
                    // Month key of the bill, the "yyyy-MM" prefix of the "yyyy-MM-dd" billDate.
                    // Stored months are matched by string equality on this key.
                    val chooseDate = billDate!!.substring(0, 7)
                    if (isAppend == 1) {
                        var oldBean: MoveHomeBillBean? = null
                        if (dataList == null) {
                            dataList = mutableListOf()
                        }
                        // Every month whose key matches gets the bill added in place through
                        // appendMonthBillDate, which updates its totals and its day list. oldBean
                        // records that a match was found.
                        for (oldInfo in dataList) {
                            if (oldInfo.date == chooseDate) {
                                oldBean = oldInfo.jzydHomeBillBean
                                appendMonthBillDate(oldBean!!)
                            }
                        }
                        // No stored month matched, so a new month holding only this bill is built
                        // and inserted in month order.
                        if (oldBean == null) {
                            newInfo.date = chooseDate
                            val newBean = MoveHomeBillBean()
                            appendMonthBillDate(newBean)
                            newInfo.jzydHomeBillBean = newBean
                            // A new month goes before the first stored month that compareMonth
                            // says is later, so the list stays in ascending month order. If none
                            // is later, it is appended at the end.
                            if (dataList.size > 0) {
                                var canInsert = false
                                var counts = 0
                                for (it in dataList) {
                                    val compareDate = it.date
                                    if (compareMonth(chooseDate, compareDate)) {
                                        canInsert = true
                                        break
                                    }
                                    counts += 1
                                }
                                if (canInsert) {
                                    dataList.add(counts, newInfo)
                                } else {
                                    dataList.add(newInfo)
                                }
                            } else {
                                dataList.add(newInfo)
                            }
                        }
                        // The whole list, changed in place, is written back under the same key
                        // before the screen closes. The add path sets no result for the caller.
                        MoveSharedPreUtils.getInstance().setDataList("billInfoList", dataList)
                        finish()
                    } else {
                        // isBillHandled stops all loops once the book is handled. isBillMoved
                        // is set only when the date changed, meaning the book was removed and must
                        // be added again under its new date.
                        var isBillMoved = false
                        var isBillHandled = false
                        // When nothing is stored, the edit branch does nothing and the screen
                        // stays open.
                        dataList?.let {
                            // The edit searches, changes and finally saves this newly read
                            // billInfoList, not dataList.
                            val billInfoList: MutableList<MoveLocalBillInfo>? =
                                MoveSharedPreUtils.getInstance().getDataList("billInfoList")
                            billInfoList?.let {
                                for (oldInfo in billInfoList){
                                    // The lookup goes month by chooseMonth, then day by
                                    // dailyBillId, then book by billId. isBillHandled keeps any
                                    // later match from being touched once one book has been
                                    // changed.
                                    if (chooseMonth.equals(oldInfo.date) && !isBillHandled) {
                                        val oldJzydHomeBillBean = oldInfo.jzydHomeBillBean!!
                                        val oldDailyBillDetailList : MutableList<MoveHomeBillBean.DailyBillDetail> = oldJzydHomeBillBean.dailyBillDetailList!!
                                        for (oldDetail in oldDailyBillDetailList) {
                                            if (oldDetail.id == dailyBillId && !isBillHandled) {
                                                val oldBillsList : MutableList<MoveHomeBillBean.DailyBillDetail.UserAccountBook> = oldDetail.userAccountBooks!!
                                                // The book and day ids are compared with the ids
                                                // from the caller's extras, so they must be the ones
                                                // appendMonthBillDate assigned when the bill was
                                                // saved.
                                                for (oldBook in oldBillsList) {
                                                    if (oldBook.id == billId && !isBillHandled) {
                                                        // Same date: the book is updated in place, and its
                                                        // day and month totals are corrected by removing the
                                                        // old amount and adding the new one.
                                                        if (billOldDate.equals(billDate)) {
                                                            // Parsing through BigDecimal normalises the text, so
                                                            // a trailing dot disappears: "12." is stored as
                                                            // "12".
                                                            val newAmount = BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString()).toString()
                                                            if (oldBook.billTypeName == "收入") {
                                                                // Worked example: a day with income "100" holding a
                                                                // book of "30" that is edited to "45" becomes 100 −
                                                                // 30 + 45 = "115". The month's total income changes
                                                                // by the same +15.
                                                                oldDetail.incomeAmount = BigDecimal(oldDetail.incomeAmount).subtract(BigDecimal(oldBook.billAmount)).add(BigDecimal(newAmount)).toString()
                                                                oldJzydHomeBillBean.totalIncomeAmount = BigDecimal(oldJzydHomeBillBean.totalIncomeAmount).subtract(BigDecimal(oldBook.billAmount)).add(BigDecimal(newAmount)).toString()
                                                            } else {
                                                                oldDetail.expenditureAmount = BigDecimal(oldDetail.expenditureAmount).subtract(BigDecimal(oldBook.billAmount)).add(BigDecimal(newAmount)).toString()
                                                                oldJzydHomeBillBean.totalExpenditureAmount = BigDecimal(oldJzydHomeBillBean.totalExpenditureAmount).subtract(BigDecimal(oldBook.billAmount)).add(BigDecimal(newAmount)).toString()
                                                            }
                                                            // The book's amount, date, name, type and remarks
                                                            // are rewritten, but billTypeName is not. Edit mode
                                                            // hides the opposite tab, so the type loaded at the
                                                            // start is the one kept.
                                                            oldBook.billAmount = BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString()).toString()
                                                            oldBook.billDate = billDate as String
                                                            oldBook.billName = billName.toString()
                                                            oldBook.billType = billType
                                                            oldBook.remarks =
                                                                findViewById<MoveContainsEmojiEditText>(R.id.et_remarks).text.toString()
                                                            isBillHandled = true
                                                            // break leaves the book loop at once. The day and
                                                            // month loops go on, but they skip every entry
                                                            // because isBillHandled is now true.
                                                            break
                                                        } else {
                                                            // Date changed: the old amount is taken out of the
                                                            // day and month totals, and the book is removed so
                                                            // that appendMonthBillDate can add it again under
                                                            // the new date.
                                                            if (oldBook.billTypeName == "收入") {
                                                                oldDetail.incomeAmount = BigDecimal(oldDetail.incomeAmount).subtract(BigDecimal(oldBook.billAmount)).toString()
                                                                oldJzydHomeBillBean.totalIncomeAmount = BigDecimal(oldJzydHomeBillBean.totalIncomeAmount).subtract(BigDecimal(oldBook.billAmount)).toString()
                                                            } else {
                                                                oldDetail.expenditureAmount = BigDecimal(oldDetail.expenditureAmount).subtract(BigDecimal(oldBook.billAmount)).toString();
                                                                oldJzydHomeBillBean.totalExpenditureAmount = BigDecimal(oldJzydHomeBillBean.totalExpenditureAmount).subtract(BigDecimal(oldBook.billAmount)).toString()
                                                            }
                                                            // Each removal is followed directly by break, so the
                                                            // for-each iterator over the changed list is not
                                                            // advanced again, which would throw
                                                            // ConcurrentModificationException. A day left with
                                                            // no books is dropped as well, keeping every stored
                                                            // day with at least one book.
                                                            oldBillsList.remove(oldBook)
                                                            if (oldBillsList.size == 0) {
                                                                oldDailyBillDetailList.remove(oldDetail)
                                                            }
                                                            isBillMoved = true
                                                            isBillHandled = true
                                                            break
                                                        }
                                                    }
                                                }
                                                // The day list may have just lost an entry, so its
                                                // loop is also left at once.
                                                if (isBillMoved) {
                                                    isBillHandled = true
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }
                                // A moved bill is added to the month of its new date, chooseDate,
                                // through appendMonthBillDate, which also sets billId and
                                // dailyBillId to the new ids. If that month does not exist yet, it
                                // is created and inserted in month order as in the add path.
                                if (isBillMoved) {
                                    var result: MoveHomeBillBean? = null
                                    for (it in billInfoList) {
                                        if (it.date == chooseDate) {
                                            result = it.jzydHomeBillBean
                                            appendMonthBillDate(result!!)
                                        }
                                    }
                                    if (result == null) {
                                        newInfo.date = chooseDate
                                        val newBean = MoveHomeBillBean()
                                        appendMonthBillDate(newBean)
                                        newInfo.jzydHomeBillBean = newBean
                                        if (billInfoList.size > 0) {
                                            var canInsert = false
                                            var counts = 0
                                            for (it in billInfoList) {
                                                val compareDate = it.date
                                                if (compareMonth(chooseDate, compareDate)) {
                                                    canInsert = true
                                                    break
                                                }
                                                counts += 1
                                            }
                                            if (canInsert) {
                                                billInfoList.add(counts, newInfo)
                                            } else {
                                                billInfoList.add(newInfo)
                                            }
                                        } else {
                                            billInfoList.add(newInfo)
                                        }
                                    }
                                }
                                // Drops a month whose day list became empty, such as the old month
                                // after its last bill moved away. Only the first empty month is
                                // removed, break stops the loop right after the removal, and
                                // months with a null day list are skipped.
                                for (sonOldInfo in billInfoList){
                                    val sonBean = sonOldInfo.jzydHomeBillBean!!
                                    if (sonBean.dailyBillDetailList == null) {
                                        continue
                                    }
                                    val dailyBillDetails : MutableList<MoveHomeBillBean.DailyBillDetail> = sonBean.dailyBillDetailList!!
                                    if (dailyBillDetails.size <= 0) {
                                        billInfoList.remove(sonOldInfo)
                                        break
                                    }
                                }
                                MoveSharedPreUtils.getInstance().setDataList("billInfoList", billInfoList)
                                // The caller gets the edited bill back, plus the day id and the
                                // month key of its current date, so it can refresh its view. After
                                // a move, billId and dailyBillId are the ids appendMonthBillDate
                                // just assigned.
                                val newBillBean = MoveSingleBillBean()
                                newBillBean.billAmount =
                                    BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                                newBillBean.billDate = billDate
                                newBillBean.billName = billName
                                newBillBean.billType = billType
                                newBillBean.remarks =
                                    findViewById<MoveContainsEmojiEditText>(R.id.et_remarks).text.toString()
                                newBillBean.id = billId
                                MoveToastUtils.showLong("修改成功")
                                intent.putExtra("singleBillBean", newBillBean)
                                intent.putExtra("dailyBillId", dailyBillId)
                                intent.putExtra("chooseMonth", chooseDate)
                                // This activity's own intent, now carrying the three extras, is
                                // passed as the result data under result code 100.
                                setResult(100, intent)
                                finish()
                            }
                        }
                    }
                } else {
                    // Zero and negative amounts end here with a toast, and the screen stays open.
                    MoveToastUtils.showLong("输入金额必须大于0~")
                }
            }
        }

        //删除最后一位
        findViewById<RelativeLayout>(R.id.rl_clear).setOnClickListener {
            // Deletes the last character. A lone "0", or a text that would become empty, shows
            // "0". For example, "12.5+" becomes "12.5".
            val nowAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
            if (nowAmount.length == 1 && nowAmount == "0") {
                findViewById<TextView>(R.id.tv_amount).text = "0"
            } else {
                val newAmount = nowAmount.substring(0, nowAmount.length - 1)
                if (newAmount.isEmpty()) {
                    findViewById<TextView>(R.id.tv_amount).text = "0"
                } else {
                    findViewById<TextView>(R.id.tv_amount).text = newAmount
                }
            }
            // The label goes back to "完成" once the text left holds no operator after its first
            // character (a leading "-" is a negative result), so deleting the operator itself does too.
            val leftAmount = findViewById<TextView>(R.id.tv_amount).text.drop(1)
            if (!leftAmount.contains("+") && !leftAmount.contains("-")) {
                findViewById<TextView>(R.id.tv_finish).text = "完成"
            }
            // Long expressions shrink the font: more than 19 characters use 15sp, otherwise 18sp.
            // appendNumber applies the same rule after each digit.
            if (findViewById<TextView>(R.id.tv_amount).text.length > 19) {
                findViewById<TextView>(R.id.tv_amount).textSize = 15.0f
            } else {
                findViewById<TextView>(R.id.tv_amount).textSize = 18.0f
            }
        }
    }

    //是否是第一次点击数字键
    var isFistEdit = true
    //选择类型
    var billType = 2
    //选择类型名称
    var billName : String? = null
    //日期
    var billDate: String? = null
    //编辑时原日期
    var billOldDate: String? = null
    //单个类型的id
    var billId : Long = 0
    //月份数据的id
    var billDateId : Long = 0
    //编辑时所选的月份
    var chooseMonth: String? = null
    //每个日期的id
    var dailyBillId : Long = 0
    //屏幕高度
    var screenHeight = 0

    //日期时间选择器
    private fun showChooseTime() {
        // The picker opens on today rather than on the current billDate. Both range bounds are set
        // to day 1 of month 0, which is January because Calendar months start at 0.
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        startDate.set(1900, 0, 1)
        val endDate = Calendar.getInstance()
        endDate.set(2100, 0, 1)

        //时间选择器
        val pvTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            // Writes the same "yyyy-MM-dd" text to the label and to billDate. setType shows only
            // the year, month and day columns, and setOutSideCancelable(false) keeps taps outside
            // the picker from dismissing it.
            override fun onTimeSelect(date: Date, v: View?) {
                val format = SimpleDateFormat("yyyy-MM-dd")
                findViewById<TextView>(R.id.tv_time).text = format.format(date)
                billDate = format.format(date)
                MobclickAgent.onEvent(
                    this@MoveAppendBillActivity,
                    "appendBillDate"
                )
            }
        })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setSubCalSize(20)
            .setTitleSize(20)
            .setTitleText("选择日期")
            .setCyclic(false)
            .setOutSideCancelable(false)
            .setBgColor(resources.getColor(R.color.color_ffffff))
            .setSubmitColor(resources.getColor(R.color.color333333))
            .setCancelColor(resources.getColor(R.color.color333333))
            .setTitleColor(resources.getColor(R.color.color333333))
            .setTitleBgColor(resources.getColor(R.color.color_ffffff))
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setLabel(
                "年", "月", "日", "", "", ""
            ) //设置空字符串以隐藏单位提示   hide label
            .isDialog(false) //是否显示为对话框样式
            .isCenterLabel(false)
            .build()
        // A new picker is built and shown on every click of the date label.
        pvTime.show()
    }

    //收入和支出数据叠加
    fun appendMonthBillDate(monthBill: MoveHomeBillBean) {
        // Adds the bill described by the shared fields to monthBill in place: first the month
        // total for billType, then the matching day's total and book list, or a new day. It reads
        // tv_amount, et_remarks, billName and billDate directly. As a side effect, billId and
        // dailyBillId are set to the ids of the added book.
        if (billType == 1) {
            monthBill.totalIncomeAmount =
                BigDecimal(monthBill.totalIncomeAmount).add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())).toString()
        } else {
            monthBill.totalExpenditureAmount =
                BigDecimal(monthBill.totalExpenditureAmount).add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())).toString()
        }
        // The day label is "MM月dd日", built from the second and third "-" parts of billDate. Days
        // are matched by this label, so it must be built the same way each time; toWeek gives the
        // weekday name for a new day.
        val selectDate = billDate!!.split("-")
        val dateString = "${selectDate[1]}月${selectDate[2]}日"
        val date = DateUtils.strToDate(billDate, "yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        calendar.time = date
        val week = toWeek(date)
        var detailList = monthBill.dailyBillDetailList
        // A month without a day list gets a new one here, which is attached to monthBill at the
        // end of whichever path runs.
        if (monthBill.dailyBillDetailList == null) {
            detailList = mutableListOf<MoveHomeBillBean.DailyBillDetail>()
        }
        var isCanInsert = false
        for (sonDetailBean in detailList!!) {
            // A day is created only when no day matches its label, so within data written here
            // each label appears once. The loop does not stop after a match.
            if (dateString == sonDetailBean.billDate) {
                if (billType == 1) {
                    sonDetailBean.incomeAmount = BigDecimal(sonDetailBean.incomeAmount).add(
                        BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                    ).toString()
                } else {
                    sonDetailBean.expenditureAmount =
                        BigDecimal(sonDetailBean.expenditureAmount).add(
                            BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                        ).toString()
                }
                // The new book joins the day's list, and that day's income or expense total grows
                // by the amount.
                var sonBillList = sonDetailBean.userAccountBooks
                if (sonDetailBean.userAccountBooks == null) {
                    sonBillList = mutableListOf<MoveHomeBillBean.DailyBillDetail.UserAccountBook>()
                }
                val sonInfo = MoveHomeBillBean.DailyBillDetail.UserAccountBook()
                sonInfo.remarks = findViewById<MoveContainsEmojiEditText>(R.id.et_remarks).text.toString()
                sonInfo.billType = billType
                // billName!! needs a name to have been set by a category listener, a tab handler
                // or the edit extras.
                sonInfo.billName = billName!!
                // One more than the day's highest id, so an id freed by a removal is not reused
                // while a later book still holds the next one.
                sonInfo.id = (sonBillList!!.maxOfOrNull { it.id } ?: 0L) + 1L
                sonInfo.dailyBillId = sonDetailBean.id
                // An edit that moves the bill hands these new ids back to the details screen.
                billId = sonInfo.id
                dailyBillId = sonInfo.dailyBillId
                if (billType == 1) {
                    sonInfo.billTypeName = "收入"
                } else {
                    sonInfo.billTypeName = "支出"
                }
                sonInfo.billDate = billDate!!
                sonInfo.billAmount =
                    findViewById<TextView>(R.id.tv_amount).text.toString()
                sonBillList!!.add(sonInfo)
                sonDetailBean.userAccountBooks = sonBillList
                monthBill.dailyBillDetailList = detailList
                isCanInsert = true
                continue
            }
        }
        // No day matched. A new day is built with the amount as its first total, the weekday name
        // and the next day id, and it holds this one book.
        if (!isCanInsert) {
            var detail = MoveHomeBillBean.DailyBillDetail()
            if (billType == 1) {
                detail.incomeAmount = BigDecimal(detail.incomeAmount).add(
                    BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                ).toString()
            } else {
                detail.expenditureAmount = BigDecimal(detail.expenditureAmount).add(
                    BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                ).toString()
            }
            detail.billDate = dateString
            detail.weekFlag = week
            // Day ids are likewise one more than the month's highest, so they stay unique after
            // emptied days are removed.
            detail.id = (detailList!!.maxOfOrNull { it.id } ?: 0L) + 1L
            var sonBillList = detail.userAccountBooks
            if (detail.userAccountBooks == null) {
                sonBillList = mutableListOf<MoveHomeBillBean.DailyBillDetail.UserAccountBook>()
            }
            val sonInfo = MoveHomeBillBean.DailyBillDetail.UserAccountBook()
            sonInfo.remarks = findViewById<MoveContainsEmojiEditText>(R.id.et_remarks).text.toString()
            sonInfo.billType = billType
            sonInfo.billName = billName!!
            if (billType == 1) {
                sonInfo.billTypeName = "收入"
            } else {
                sonInfo.billTypeName = "支出"
            }
            sonInfo.billDate = billDate!!
            // The book id is the list size plus one, which is 1 when the new day's list starts
            // empty.
            sonInfo.id = sonBillList!!.size + 1L
            sonInfo.dailyBillId = detail.id
            billId = sonInfo.id
            dailyBillId = sonInfo.dailyBillId
            sonInfo.billAmount =
                findViewById<TextView>(R.id.tv_amount).text.toString()
            sonBillList!!.add(sonInfo)
            detail.userAccountBooks = sonBillList

            // The new day goes before the first day for which compareDate(billDate, that day's
            // first book date) is false; if there is none, counts equals the size and the day goes
            // at the end. Both branches insert at counts. Reading the first book relies on every
            // stored day keeping at least one book.
            if (detailList!!.size > 0) {
                var canInsert = false
                var counts = 0
                for (it in detailList!!) {
                    val compareDate = it.userAccountBooks!![0].billDate
                    if (!compareDate(billDate!!, compareDate)) {
                        canInsert = true
                        break
                    }
                    counts += 1
                }
                if (canInsert) {
                    detailList!!.add(counts, detail)
                } else {
                    detailList!!.add(counts, detail)
                }
            } else {
                detailList!!.add(detail)
            }
            monthBill.dailyBillDetailList = detailList
        }
    }

    //显示键盘数字至输入框
    fun appendNumber(number: String) {
        // Appends one digit while keeping each operand to at most 8 integer digits and 2 decimals;
        // only the operand after the operator is checked. A bare "0" counts as empty, so the first
        // digit replaces it. For example, "12.3" followed by 4 gives "12.34", after which further
        // digits are ignored.
        val allAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
        val newAmount = if (allAmount == "0") {
            ""
        } else {
            allAmount
        }
        var firstS = ""
        if (newAmount.isNotEmpty()) {
            firstS = newAmount.substring(0, 1)
        }
        // A leading "-" is the sign of a negative result, so it is stripped, the limits apply to
        // the rest, and it is put back when the text is rebuilt. For example, "-2.00-" followed by
        // 5 becomes "-2.00-5".
        if (firstS == "-") {
            val secondS = newAmount.substring(1, newAmount.length)
            if (secondS.contains("+")) {
                val splitList = secondS.split("+")
                if (splitList[1].contains(".")) {
                    val decimalParts = splitList[1].split(".")
                    if(decimalParts[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text =
                            "-${secondS}${number}"
                    }
                } else {
                    var minuS = ""
                    if (splitList[1].isNotEmpty()) {
                        minuS = splitList[1].substring(0, 1)
                    }
                    // Leading-zero rule for the second operand: when it is just "0", pressing 0
                    // again is ignored, and any other digit overwrites the zero by dropping the
                    // last character. The unsigned branches below apply the same rule.
                    if (minuS == "0") {
                        if (number != "0" && splitList[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text =
                                "-${secondS.substring(0, secondS.length - 1)}${number}"
                        }
                    } else {
                        if (splitList[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text =
                                "-${secondS}${number}"
                        }
                    }
                }
            } else if (secondS.contains("-")) {
                val splitList = secondS.split("-")
                if (splitList[1].contains(".")) {
                    val decimalParts = splitList[1].split(".")
                    if (decimalParts[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text =
                            "-${secondS}${number}"
                    }
                } else {
                    var minuS = ""
                    if (splitList[1].isNotEmpty()) {
                        minuS = splitList[1].substring(0, 1)
                    }
                    if (minuS == "0") {
                        if (number != "0" && splitList[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text =
                                "-${secondS.substring(0, secondS.length - 1)}${number}"
                        }
                    } else {
                        if (splitList[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text =
                                "-${secondS}${number}"
                        }
                    }
                }
            } else {
                // With no operator, the negative number itself is limited: to two decimals if it
                // has a dot, otherwise to fewer than 8 characters before the digit is added.
                if (secondS.contains(".")) {
                    val splitList = secondS.split(".")
                    if (splitList[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text =
                            "-${secondS}${number}"
                    }
                } else {
                    if (secondS.length < 8) {
                        findViewById<TextView>(R.id.tv_amount).text =
                            "-${secondS}${number}"
                    }
                }
            }
        } else {
            // Unsigned text with a dot somewhere. With an operator, only the second operand is
            // checked, for its decimals or its integer length; with none, the number is limited to
            // two decimals.
            if (newAmount.contains(".")) {
                if (newAmount.contains("+")) {
                    val splitList = newAmount.split("+")
                    if (splitList[1].contains(".")) {
                        val decimalParts = splitList[1].split(".")
                        if (decimalParts[1].length < 2) {
                            findViewById<TextView>(R.id.tv_amount).text =
                                "${newAmount}${number}"
                        }
                    } else {
                        var minuS = ""
                        if (splitList[1].isNotEmpty()) {
                            minuS = splitList[1].substring(0, 1)
                        }
                        if (minuS == "0") {
                            if (number != "0" && splitList[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "${newAmount.substring(0, newAmount.length - 1)}${number}"
                            }
                        } else {
                            if (splitList[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "${newAmount}${number}"
                            }
                        }
                    }
                } else if (newAmount.contains("-")) {
                    val splitList = newAmount.split("-")
                    if (splitList[1].contains(".")) {
                        val decimalParts = splitList[1].split(".")
                        if (decimalParts[1].length < 2) {
                            findViewById<TextView>(R.id.tv_amount).text =
                                "${newAmount}${number}"
                        }
                    } else {
                        var minuS = ""
                        if (splitList[1].isNotEmpty()) {
                            minuS = splitList[1].substring(0, 1)
                        }
                        if (minuS == "0") {
                            if (number != "0" && splitList[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "${newAmount.substring(0, newAmount.length - 1)}${number}"
                            }
                        } else {
                            if (splitList[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "${newAmount}${number}"
                            }
                        }
                    }
                } else {
                    val decimalParts = newAmount.split(".")
                    if (decimalParts[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text =
                            "${newAmount}${number}"
                    }
                }
            } else {
                // No dot anywhere: the second operand, or the whole number when there is no
                // operator, is limited to 8 integer digits. For example, "1234567" followed by 8
                // gives "12345678", and a ninth digit is ignored.
                if (newAmount.contains("+")) {
                    val splitList = newAmount.split("+")
                    var minuS = ""
                    if (splitList[1].isNotEmpty()) {
                        minuS = splitList[1].substring(0, 1)
                    }
                    // For example, "12+0" followed by 5 becomes "12+5", while "12+0" followed by 0
                    // stays the same.
                    if (minuS == "0") {
                        if (number != "0" && splitList[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text =
                                "${newAmount.substring(0, newAmount.length - 1)}${number}"
                        }
                    } else {
                        if (splitList[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text =
                                "${newAmount}${number}"
                        }
                    }
                } else {
                    if (newAmount.contains("-")) {
                        val splitList = newAmount.split("-")
                        var minuS = ""
                        if (splitList[1].isNotEmpty()) {
                            minuS = splitList[1].substring(0, 1)
                        }
                        if (minuS == "0") {
                            if (number != "0" && splitList[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "${newAmount.substring(0, newAmount.length - 1)}${number}"
                            }
                        } else {
                            if (splitList[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "${newAmount}${number}"
                            }
                        }
                    } else {
                        if (newAmount.length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text = "${newAmount}${number}"
                        }
                    }
                }
            }
        }
        if (findViewById<TextView>(R.id.tv_amount).text.length > 19) {
            findViewById<TextView>(R.id.tv_amount).textSize = 15.0f
        } else {
            findViewById<TextView>(R.id.tv_amount).textSize = 18.0f
        }
    }

    //计算加减法后的数值并取小数点后两位
    fun calculateNumber() {
        // Evaluates the single "+" or "-" in tv_amount and writes the result with two decimals. An
        // empty operand counts as zero, so a trailing operator as in "7+" gives "7.00". When no
        // operator follows the first character, newNumber stays 0.0 and the text becomes "0.00".
        val allAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
        val firstS = if (allAmount.isNotEmpty()) {
            allAmount.substring(0, 1)
        } else {
            ""
        }
        var newNumber = 0.0
        // A leading "-" is the sign of the first operand. For example, "-3+5" splits "3+5" and
        // computes -3 + 5 = 2, which is written as "2.00".
        if (firstS == "-") {
            val secondS = allAmount.substring(1, allAmount.length)
            if (secondS.contains("+")) {
                val splitList = secondS.split("+")
                newNumber = BigDecimal(
                    if (splitList[0] == "") {
                        "-0.0"
                    } else {
                        "-${splitList[0]}"
                    }
                ).add(
                    BigDecimal(
                        if (splitList[1] == "") {
                            "0.0"
                        } else {
                            splitList[1]
                        }
                    )
                ).toDouble()
            }
            if (secondS.contains("-")) {
                val splitList = secondS.split("-")
                newNumber = BigDecimal(
                    if (splitList[0] == "") {
                        "-0.0"
                    } else {
                        "-${splitList[0]}"
                    }
                ).subtract(
                    if (splitList[1] == "") {
                        BigDecimal(0.0)
                    } else {
                        BigDecimal(splitList[1])
                    }
                ).toDouble()
            }
        } else {
            if (allAmount.contains("+")) {
                val splitList = allAmount.split("+")
                newNumber = BigDecimal(
                    if (splitList[0] == "") {
                        "0.0"
                    } else {
                        splitList[0]
                    }
                ).add(
                    BigDecimal(
                        if (splitList[1] == "") {
                            "0.0"
                        } else {
                            splitList[1]
                        }
                    )
                ).toDouble()
            }
            if (allAmount.contains("-")) {
                val splitList = allAmount.split("-")
                newNumber = BigDecimal(
                    if (splitList[0] == "") {
                        "0.0"
                    } else {
                        splitList[0]
                    }
                ).subtract(
                    if (splitList[1] == "") {
                        BigDecimal(0.0)
                    } else {
                        BigDecimal(splitList[1])
                    }
                ).toDouble()
            }
        }
        // The result passes through a double, then BigDecimal(double) with setScale(2,
        // ROUND_HALF_UP) fixes two decimals. For example, 12.5 + 3 gives 15.5, shown as "15.50".
        val lastNumber = BigDecimal(newNumber).setScale(2, BigDecimal.ROUND_HALF_UP)
        findViewById<TextView>(R.id.tv_amount).text = lastNumber.toString()
    }

    //比较两个日期的大小
    fun compareDate(nowDate: String, compareDate: String): Boolean {
        // Same "mm" (minutes) pattern as compareMonth. The day part is parsed by a lenient
        // formatter after only year and minute fields, so the result depends on how
        // SimpleDateFormat treats the trailing "-dd". Callers pass full "yyyy-MM-dd" strings taken
        // from billDate.
        val dtf = SimpleDateFormat("yyyy-mm-dd")
        val dt1: Date = dtf.parse(nowDate)
        val dt2: Date = dtf.parse(compareDate)
        // Returns true only when the first value parses strictly earlier; equal inputs give false.
        if (dt1.before(dt2)) {
            return true
        } else {
            return false
        }
    }

    //比较两个月份大小
    fun compareMonth(nowDate: String, compareDate: String): Boolean {
        // Parses both month keys with the same formatter and returns true only when nowDate comes
        // strictly before compareDate. The add and move paths insert a new month before the first
        // stored month for which this is true. DateFormat.parse throws ParseException on text it
        // cannot read from the start.
        val dtf = SimpleDateFormat("yyyy-mm")
        val dt1: Date = dtf.parse(nowDate)
        val dt2: Date = dtf.parse(compareDate)
        if (dt1.before(dt2)) {
            return true
        } else {
            return false
        }
    }

    //输入小数点
    fun dotInput() {
        // Adds a decimal point to the operand being typed, at most one per operand. A bare "0"
        // becomes "0.". After a trailing operator "0." is added, so "12+" becomes "12+0.". A
        // number with no operator gets "." only if it has none yet.
        val allAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
        if (allAmount == "0") {
            findViewById<TextView>(R.id.tv_amount).text = "0."
        } else {
            if (allAmount.contains(".")) {
                if (allAmount.contains("+")) {
                    val splitList = allAmount.split("+")
                    if (!splitList[splitList.size - 1].contains(".")) {
                        if (splitList[splitList.size - 1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = "${allAmount}0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = "${allAmount}."
                        }
                    }
                } else if (allAmount.contains("-")) {
                    // The split result is read from its last element, so a leading sign still
                    // yields the operand after the operator. For example, "-2.00-" splits into "",
                    // "2.00" and "", and the empty last part gets "0.".
                    val splitList = allAmount.split("-")
                    if (!splitList[splitList.size - 1].contains(".")) {
                        if (splitList[splitList.size - 1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = "${allAmount}0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = "${allAmount}."
                        }
                    }
                }
            } else {
                if (allAmount.contains("+")) {
                    val splitList = allAmount.split("+")
                    if (!splitList[splitList.size - 1].contains(".")) {
                        if (splitList[splitList.size - 1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = "${allAmount}0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = "${allAmount}."
                        }
                    }
                } else if (allAmount.contains("-")) {
                    val splitList = allAmount.split("-")
                    if (!splitList[splitList.size - 1].contains(".")) {
                        if (splitList[splitList.size - 1] == "") {
                            findViewById<TextView>(R.id.tv_amount).text = "${allAmount}0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = "${allAmount}."
                        }
                    }
                } else {
                    findViewById<TextView>(R.id.tv_amount).text = "${allAmount}."
                }
            }
        }
    }

    //根据日期得到星期
    fun toWeek(date: Date): String {
        // The names start with Sunday because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
        // Saturday. Subtracting one gives indexes 0 to 6, so a Wednesday (4) maps to index 3. The
        // result is stored as a new day's weekFlag.
        val weekDays = arrayListOf<String>(
            "星期日",
            "星期一",
            "星期二",
            "星期三",
            "星期四",
            "星期五",
            "星期六"
        )
        val calendar = Calendar.getInstance()
        calendar.time = date
        var w = calendar.get(Calendar.DAY_OF_WEEK) - 1
        if (w < 0) {
            w = 0
        }
        return weekDays[w]
    }
}
