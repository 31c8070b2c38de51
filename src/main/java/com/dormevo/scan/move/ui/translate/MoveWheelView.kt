/*
 * Vertical ScrollView of centred text rows, forced to three rows high, that colours the middle row
 * as the selection. onScrollChanged updates selectedIndex as the view moves, and lifting the
 * finger starts a 50 ms polling loop in settle that waits for scrollY to stop, then snaps to that
 * row and tells the listener. refresh reads selectedIndex, which stays at 1 or more.
 */
package com.dormevo.scan.move.ui.translate

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * 滚轮选择：三行可见，中间一行为选中项。items 首尾各有一个空项，所以下标从 1 起，
 * 停下时对齐到整行并回调 onSelected(下标, 文字)。
 */
class MoveWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {
    private val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    /**
     * 44 dp in pixels, e.g. 132 at density 3; all the scroll maths divides by it.
     */
    private val itemHeight = (44 * resources.displayMetrics.density).toInt()
    private var selectedTextColor = Color.BLACK
    private var selectedIndex = 1
    var onWheelViewListener: OnWheelViewListener? = null

    /**
     * Assigning a new list rebuilds all rows and resets to the first real item at scroll 0.
     */
    var items: MutableList<MoveTranslationBean> = mutableListOf()
        set(value) {
            field = value
            container.removeAllViews()
            for (item in value) {
                container.addView(TextView(context).apply {
                    text = item.content
                    textSize = 16f
                    gravity = Gravity.CENTER
                }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight))
            }
            selectedIndex = 1
            scrollTo(0, 0)
            refresh()
        }

    init {
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        addView(container)
    }

    fun setSelectedTextColor(color: Int) {
        selectedTextColor = color
        refresh()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * 3, MeasureSpec.EXACTLY))
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Rounding t by half a row gives the middle row: with 132 px rows, t = 200 gives 266 / 132
        // = 2, plus 1 is 3. The clamp keeps the trailing blank item from being selected.
        val index = ((t + itemHeight / 2) / itemHeight + 1).coerceIn(1, maxOf(1, items.size - 2))
        if (index != selectedIndex) {
            selectedIndex = index
            refresh()
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            postDelayed(settle(scrollY), 50)
        }
        return super.onTouchEvent(ev)
    }

    /** Waits until the fling stops, then snaps to the middle row and reports it. */
    private fun settle(lastY: Int): Runnable = Runnable {
        if (scrollY != lastY) {
            postDelayed(settle(scrollY), 50)
        } else {
            // Putting row selectedIndex - 1 at the top centres the selected one.
            smoothScrollTo(0, (selectedIndex - 1) * itemHeight)
            // With fewer than two items, index 1 has no entry, so nothing is reported.
            if (selectedIndex < items.size) {
                onWheelViewListener?.onSelected(selectedIndex, items[selectedIndex].content)
            }
        }
    }

    private fun refresh() {
        for (i in 0 until container.childCount) {
            (container.getChildAt(i) as TextView).setTextColor(
                if (i == selectedIndex) selectedTextColor else Color.parseColor("#999999")
            )
        }
    }

    open class OnWheelViewListener {
        open fun onSelected(selectedIndex: Int, item: String) {}
    }
}
