/*
 * Shows fortune readings for one chosen star sign: a header with the sign's icon, name and time
 * range, four star ratings, a health bar, and text sections that five radio tabs switch between.
 * Setup in init runs once, either from initView or when the fragment is unhidden. It calls
 * loadStar, which maps the stored star_position to astroid, fills the header and starts
 * getAstroFortune. That request keeps a reply whose msg is "ok" in astroFortuneBean and renders
 * tab one; every tab method later reads this shared bean, so sections stay hidden or empty until
 * such a reply arrives. Picking another sign opens MoveStarSelectActivity with request code 999,
 * and any result for that code runs loadStar again, which refetches.
 */
package com.dormevo.scan.move.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.api.MoveSupRetrofitClient
import com.dormevo.scan.move.bean.AstroFortuneBean
import com.dormevo.scan.move.bean.MoveStarBean
import com.dormevo.scan.move.ui.base.MoveBaseFragment
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveStarTools
import com.dormevo.scan.move.util.MoveStatusBarUtil
import org.jetbrains.anko.sdk27.listeners.onCheckedChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 星座
 */
class MoveConstellationFragment : MoveBaseFragment() {
    /**
     * Guards init so that the indicator, header, fetch and listeners are set up only once, even
     * though init is reached from both initView and onHiddenChanged.
     */
    var isInit = false
    /**
     * Holds the last reply whose msg was "ok". It stays null until then, and each tab method
     * checks it before reading ratings. Only getAstroFortune assigns it, and nothing clears it.
     */
    var astroFortuneBean: AstroFortuneBean? = null
    /**
     * Indicator drawn under the checked tab. Each tab method puts it on the bottom of its own
     * button and removes it from the other four, so it shows on one tab at a time.
     */
    var drawable: Drawable? = null
    /**
     * Value sent as the astroid request parameter. loadStar sets it from the stored position
     * before each fetch; the starting 1 equals what position 3, the default, maps to.
     */
    var astroid = 1

    /**
     * Holds the job from the most recent request. It is replaced each time getAstroFortune runs.
     */
    var fortuneJob: Job? = null
    /**
     * Layout resource handed to MoveBaseFragment; every view id looked up in this class is
     * expected to exist in it.
     */
    override fun setLayoutResId(): Int {
        return R.layout.fragment_constellation
    }

    /**
     * Left empty; data loading starts from init through loadStar instead.
     */
    override fun initData() {}
    /**
     * Routing through init means its isInit guard also covers this first setup path.
     */
    override fun initView() {
        init()
    }

    /**
     * Receives the result of the sign picker started in init with request code 999.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is checked, not resultCode, so returning from the picker in any
        // way reloads the header and refetches with whatever star_position is stored at that
        // moment.
        if (requestCode == 999) {
            loadStar()
        }
    }

    /**
     * One-time setup: status bar padding, indicator bounds, header and fetch, the picker button
     * and the tab listener. requireView and requireActivity throw IllegalStateException when there
     * is no view or activity, so this must only run while the fragment's view exists.
     */
    private fun init() {
        // Later calls stop here, so listeners are not registered twice and the fetch does not
        // restart on every unhide.
        if (isInit) {
            return
        }
        isInit = true
        val activity = requireActivity()
        // Pads the top bar through MoveStatusBarUtil.setPaddingSmart; done once because of the
        // guard above.
        MoveStatusBarUtil.setPaddingSmart(
            activity,
            requireView().findViewById<RelativeLayout>(R.id.rl_constellation_top)
        )
        // Passing null as the theme loads the drawable without applying any theme to it.
        drawable = resources.getDrawable(R.drawable.bg_3f9af4, null)
        // bounds are required for setCompoundDrawables to show the indicator
        drawable?.setBounds(
            0,
            0,
            drawable?.minimumWidth!!, drawable?.minimumHeight!!
        )
        // Fills the header right away and starts the asynchronous fetch. If MoveStarTools.list
        // does not hold exactly 12 entries, nothing is shown or fetched.
        loadStar()
        // The settings text opens the sign picker; the handler is registered through
        // MoveRxUtils.doubleClick with an OnEvent callback.
        MoveRxUtils.doubleClick(
            requireView().findViewById<TextView>(R.id.tv_star_setting),
            object : MoveRxUtils.OnEvent {
                override fun onEventClick() {
                    // Request code 999 has to stay equal to the one checked in onActivityResult,
                    // otherwise choosing a sign no longer triggers loadStar.
                    startActivityForResult(
                        Intent(requireContext(), MoveStarSelectActivity::class.java),
                        999
                    )
                }
            })
        // Each tab id goes to its render method, and ids outside these five do nothing. Every
        // render method also sets isChecked on its own button. So a call from outside this
        // listener that changes the checked button makes the group report the change here, and the
        // same method runs a second time.
        requireView().findViewById<RadioGroup>(R.id.constellation_radio_group).onCheckedChange { _, id ->
            when (id) {
                R.id.constellation_radio_five -> {
                    constellationRadioFive()
                }
                R.id.constellation_radio_four -> {
                    constellationRadioFour()
                }
                R.id.constellation_radio_three -> {
                    constellationRadioThree()
                }
                R.id.constellation_radio_two -> {
                    constellationRadioTwo()
                }
                R.id.constellation_radio_one -> {
                    constellationRadioOne()
                }
            }
        }

    }

    /**
     * Only calls init on unhide, which is a no-op after the first run; the fortune is not
     * refetched here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            init()
        }
    }

    /**
     * Renders tab one. Ratings, health, the three extra lines and the summary text come from
     * result.today; the five text sections come from result.week. It is called from the tab
     * listener and after each successful fetch, so a new reply always switches the screen back to
     * this tab.
     */
    @SuppressLint("SetTextI18n")
    private fun constellationRadioOne() {

        // Marks this button checked and bold and the other four normal, then moves the indicator
        // drawable to it. Every tab method starts with this same pattern for its own button.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setCompoundDrawables(null, null, null, null)
        // Once the bean is set, today and its summary, love, money, career and health must all be
        // non-null, or the !! operators throw a NullPointerException. Without a bean, the ratings
        // and bar keep their previous values.
        if (astroFortuneBean != null) {
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating =
                astroFortuneBean?.result?.today?.summary?.toFloat()!!
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating =
                astroFortuneBean?.result?.today?.love?.toFloat()!!
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating =
                astroFortuneBean?.result?.today?.money?.toFloat()!!
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating =
                astroFortuneBean?.result?.today?.career?.toFloat()!!
            // The bar receives the raw health value, while the label below shows it as a
            // percentage of 5.
            requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress =
                astroFortuneBean?.result?.today?.health!!
            // Computes health / 5 * 100 in Double and prints it with Double.toString. For example,
            // health 5 gives 1.0 * 100, shown as "100.0%", and health 0 gives "0.0%".
            requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
                ((astroFortuneBean?.result?.today?.health!!.toDouble() / 5 * 100).toString() + "%")
        }
        // TextUtils.isEmpty is true for null or "", so a missing bean, a missing week or blank
        // text hides the section. Each of the five sections follows this rule.
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.VISIBLE
            // toString is only reached when the text is non-empty, so this never shows "null".
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text =
                astroFortuneBean?.result?.week?.job.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text =
                astroFortuneBean?.result?.week?.love.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text =
                astroFortuneBean?.result?.week?.money.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text =
                astroFortuneBean?.result?.week?.career.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text =
                astroFortuneBean?.result?.week?.health.toString()
        }
        // A fixed label and two tab characters, then today's star. String concatenation turns a
        // null bean or field into the text "null"; the colour and number lines below behave the
        // same way.
        requireView().findViewById<TextView>(R.id.ll_star_sign_5).text =
            "贵人星座\t\t" + astroFortuneBean?.result?.today?.star
        requireView().findViewById<TextView>(R.id.ll_star_sign_6).text =
            "幸运颜色\t\t" + astroFortuneBean?.result?.today?.color
        requireView().findViewById<TextView>(R.id.ll_star_sign_7).text =
            "幸运数字\t\t" + astroFortuneBean?.result?.today?.number
        // The summary text is cleared to "" when no reply has arrived. With a bean but a null
        // presummary, toString on the nullable value shows "null".
        if (astroFortuneBean != null) {
            requireView().findViewById<TextView>(R.id.star_sign_content).text =
                astroFortuneBean?.result?.today?.presummary.toString()
        } else {
            requireView().findViewById<TextView>(R.id.star_sign_content)
                .text = ""
        }
    }

    /**
     * Renders tab two the same way as tab one. Ratings, health, the extra lines and the summary
     * text come from result.tomorrow, while the five text sections still come from result.week.
     */
    @SuppressLint("SetTextI18n")
    private fun constellationRadioTwo() {
        // Same check, bold and indicator pattern as tab one, aimed at the second button.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setCompoundDrawables(null, null, null, null)
        if (astroFortuneBean != null) {
            // Same precondition as tab one, applied to result.tomorrow: each rated field must be
            // non-null once the bean is set.
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating =
                astroFortuneBean?.result?.tomorrow?.summary?.toFloat()!!
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating =
                astroFortuneBean?.result?.tomorrow?.love?.toFloat()!!
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating =
                astroFortuneBean?.result?.tomorrow?.money?.toFloat()!!
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating =
                astroFortuneBean?.result?.tomorrow?.career?.toFloat()!!
            requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress =
                astroFortuneBean?.result?.tomorrow?.health!!
            // Same percentage formula as tab one, using tomorrow's health.
            requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
                ((astroFortuneBean?.result?.tomorrow?.health!!.toDouble() / 5 * 100).toString() + "%")
        }
        // The text sections are identical to tab one, since both read result.week.
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text =
                astroFortuneBean?.result?.week?.job.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text =
                astroFortuneBean?.result?.week?.love.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text =
                astroFortuneBean?.result?.week?.money.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text =
                astroFortuneBean?.result?.week?.career.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text =
                astroFortuneBean?.result?.week?.health.toString()
        }
        // Only tabs one and two write these three lines and the summary text. The other tabs leave
        // whatever was last written here.
        requireView().findViewById<TextView>(R.id.ll_star_sign_5).text =
            "贵人星座\t\t" + astroFortuneBean?.result?.tomorrow?.star
        requireView().findViewById<TextView>(R.id.ll_star_sign_6).text =
            "幸运颜色\t\t" + astroFortuneBean?.result?.tomorrow?.color
        requireView().findViewById<TextView>(R.id.ll_star_sign_7).text =
            "幸运数字\t\t" + astroFortuneBean?.result?.tomorrow?.number
        if (astroFortuneBean != null) {
            requireView().findViewById<TextView>(R.id.star_sign_content).text =
                astroFortuneBean?.result?.tomorrow?.presummary.toString()
        } else {
            requireView().findViewById<TextView>(R.id.star_sign_content)
                .text = ""
        }
    }

    /**
     * Renders tab three. Ratings and health come from result.today and the text sections from
     * result.week, the same data tab one shows. The star, colour and number lines and the summary
     * text are left untouched, so they keep the values the previous tab set.
     */
    private fun constellationRadioThree() {
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setCompoundDrawables(null, null, null, null)
        // Ratings come from today, with the same non-null rule as tab one.
        if (astroFortuneBean != null) {
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating =
                astroFortuneBean?.result?.today?.summary?.toFloat()!!
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating =
                astroFortuneBean?.result?.today?.love?.toFloat()!!
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating =
                astroFortuneBean?.result?.today?.money?.toFloat()!!
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating =
                astroFortuneBean?.result?.today?.career?.toFloat()!!
            requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress =
                astroFortuneBean?.result?.today?.health!!
            requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
                ((astroFortuneBean?.result?.today?.health!!.toDouble() / 5 * 100).toString() + "%")
        }
        // The weekly sections again, each hidden when its text is null or empty.
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text =
                astroFortuneBean?.result?.week?.job.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text =
                astroFortuneBean?.result?.week?.love.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text =
                astroFortuneBean?.result?.week?.money.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text =
                astroFortuneBean?.result?.week?.career.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.week?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text =
                astroFortuneBean?.result?.week?.health.toString()
        }
    }

    /**
     * Renders tab four. Ratings and health come from result.today, while the five text sections
     * come from result.month instead of result.week. The extra lines and summary text are left as
     * they were.
     */
    private fun constellationRadioFour() {
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setCompoundDrawables(null, null, null, null)
        // Same today ratings and health percentage as tabs one, three and five.
        if (astroFortuneBean != null) {
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating =
                astroFortuneBean?.result?.today?.summary?.toFloat()!!
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating =
                astroFortuneBean?.result?.today?.love?.toFloat()!!
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating =
                astroFortuneBean?.result?.today?.money?.toFloat()!!
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating =
                astroFortuneBean?.result?.today?.career?.toFloat()!!
            requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress =
                astroFortuneBean?.result?.today?.health!!
            requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
                ((astroFortuneBean?.result?.today?.health!!.toDouble() / 5 * 100).toString() + "%")
        }
        // First of the month sections. Each hides when its result.month text is null or empty; a
        // missing month hides all five.
        if (TextUtils.isEmpty(astroFortuneBean?.result?.month?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text =
                astroFortuneBean?.result?.month?.job.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.month?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text =
                astroFortuneBean?.result?.month?.love.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.month?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text =
                astroFortuneBean?.result?.month?.money.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.month?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text =
                astroFortuneBean?.result?.month?.career.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.month?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text =
                astroFortuneBean?.result?.month?.health.toString()
        }
    }

    /**
     * Renders tab five. Ratings and health come from result.today and the five text sections from
     * result.year; the extra lines and summary text are left as they were.
     */
    private fun constellationRadioFive() {
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).isChecked = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four)
            .setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five)
            .setCompoundDrawables(null, null, null, drawable)
        // Same today values and non-null rule as the other tabs that read today.
        if (astroFortuneBean != null) {
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating =
                astroFortuneBean?.result?.today?.summary?.toFloat()!!
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating =
                astroFortuneBean?.result?.today?.love?.toFloat()!!
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating =
                astroFortuneBean?.result?.today?.money?.toFloat()!!
            requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating =
                astroFortuneBean?.result?.today?.career?.toFloat()!!
            requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress =
                astroFortuneBean?.result?.today?.health!!
            requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
                ((astroFortuneBean?.result?.today?.health!!.toDouble() / 5 * 100).toString() + "%")
        }
        // Year sections follow the same rule that empty text hides the section.
        if (TextUtils.isEmpty(astroFortuneBean?.result?.year?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text =
                astroFortuneBean?.result?.year?.job.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.year?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text =
                astroFortuneBean?.result?.year?.love.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.year?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text =
                astroFortuneBean?.result?.year?.money.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.year?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text =
                astroFortuneBean?.result?.year?.career.toString()
        }
        if (TextUtils.isEmpty(astroFortuneBean?.result?.year?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text =
                astroFortuneBean?.result?.year?.health.toString()
        }

    }

    /**
     * Reads the stored sign position, maps it to astroid, fills the header from MoveStarTools.list
     * and starts the fetch. It does nothing unless the list has exactly 12 entries, which keeps
     * list[position - 1] in range for positions 1 to 12.
     */
    private fun loadStar() {
        val list: List<MoveStarBean>? = MoveStarTools.list
        if (list != null && list.size == 12) {
            // Position is 1-based. A stored 0 is treated as no choice yet and becomes 3.
            var position = MoveMmkvUtil.getInt("star_position")
            if (position == 0) {
                position = 3
            }
            // Maps position to astroid by shifting down two and wrapping around: 1 gives 11, 2
            // gives 12, 3 gives 1, 4 gives 2, and so on up to 12, which gives 10. A position
            // outside 1 to 12 matches no branch and keeps the old astroid; the header lookups
            // below then index outside the list.
            when (position) {
                1 -> {
                    astroid = 11
                }
                2 -> {
                    astroid = 12
                }
                3 -> {
                    astroid = 1
                }
                4 -> {
                    astroid = 2
                }
                5 -> {
                    astroid = 3
                }
                6 -> {
                    astroid = 4
                }
                7 -> {
                    astroid = 5
                }
                8 -> {
                    astroid = 6
                }
                9 -> {
                    astroid = 7
                }
                10 -> {
                    astroid = 8
                }
                11 -> {
                    astroid = 9
                }
                12 -> {
                    astroid = 10
                }
            }
            // Logs the position at error level on every load.
            Log.e("loadStar", "$position == ")
            // The list is 0-based while position is 1-based, which is why position - 1 is used for
            // the icon, name and time (the entry's imgRes, title and times).
            requireView().findViewById<ImageView>(R.id.star_sign_icon)
                .setImageResource(list[position - 1].imgRes)
            // Name and time come from the same entry as the icon, so all three header values
            // always describe one sign.
            requireView().findViewById<TextView>(R.id.star_sign_name)
                .text = list[position - 1].title
            requireView().findViewById<TextView>(R.id.star_sign_time)
                .text = list[position - 1].times
            // The fetch starts only on this 12-entry path, after astroid has been updated for the
            // current position.
            getAstroFortune()
        }
    }

    /**
     * Fetches the fortune for the current astroid on the main dispatcher. Each call cancels the
     * previous job and stores its new one in fortuneJob.
     */
    private fun getAstroFortune() {
        // Both this call and the coroutine body run on the main thread, so an earlier request is
        // either still waiting or already done. Cancelling it means its reply cannot be stored
        // after this newer request has started.
        fortuneJob?.cancel()
        // Launching on Dispatchers.Main keeps the body, including the view updates in
        // constellationRadioOne, on the main thread. Only the cancel on the next call stops this
        // job.
        fortuneJob = CoroutineScope(Dispatchers.Main).launch {
            // Any exception from the request or from rendering is caught and dropped, including
            // the cancellation caused by a newer call. Nothing further happens, so the screen
            // keeps whatever it showed.
            try {
                // Request parameters are the appkey and the astroid chosen by loadStar; the
                // service comes from MoveSupRetrofitClient built with argument 5.
                val map = HashMap<String?, Any?>()
                map["appkey"] = "YOUR_APP_KEY"
                map["astroid"] = astroid
                val service = MoveSupRetrofitClient(5).service
                val astroFortuneBean = service.getAstroFortune(map)
                // A reply is kept only when msg equals "ok". Any other reply leaves the previous
                // bean and screen as they were.
                if (astroFortuneBean.msg == "ok") {
                    // The qualified this is needed because the local val has the same name as the
                    // field.
                    this@MoveConstellationFragment.astroFortuneBean = astroFortuneBean
                    // Renders tab one from the new bean whichever tab was selected, and its
                    // isChecked call moves the radio group to tab one.
                    constellationRadioOne()
                }
            } catch (e: Exception) {
            }
        }
    }
}
