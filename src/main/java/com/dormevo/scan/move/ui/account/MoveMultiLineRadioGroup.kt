/*
 * Flows children left to right and wraps them onto new lines, and keeps single selection among its
 * CompoundButton children by hand. onFinishInflate gives each button present at inflation an id,
 * records a pre-checked one and hooks the shared listener. That listener unchecks the previous id
 * and reports the new one. onMeasure and onLayout apply the same wrap rule, so children are placed
 * on the lines they were measured on.
 */
package com.dormevo.scan.move.ui.account

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

/**
 * 可多行排列的单选组：子 RadioButton 从左到右排列，一行放不下时换行；同一时间只有一个被选中。
 */
class MoveMultiLineRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    /**
     * Id of the checked button, -1 when none.
     */
    var mCheckedId = -1
    private var mOnCheckedChangeListener: OnCheckedChangeListener? = null

    private val childListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        if (!isChecked || button.id == mCheckedId) return@OnCheckedChangeListener
        if (mCheckedId != -1) findViewById<CompoundButton>(mCheckedId)?.isChecked = false
        mCheckedId = button.id
        mOnCheckedChangeListener?.onCheckedChanged(this, button.id)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        mOnCheckedChangeListener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            val child = getChildAt(i) as? CompoundButton ?: continue
            // Selection is tracked and looked up by id, so each button needs a distinct one.
            if (child.id == View.NO_ID) child.id = View.generateViewId()
            // With several pre-checked buttons, mCheckedId ends on the last of them.
            if (child.isChecked) mCheckedId = child.id
            child.setOnCheckedChangeListener(childListener)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        var usedWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            // x > 0 lets a child wider than the line start the first line rather than leave an
            // empty line before it. Example: with maxWidth 300 and three children 120 wide, the
            // third would reach 360, so it starts a new line at y equal to the first line's
            // height.
            if (x > 0 && x + w > maxWidth) {
                y += lineHeight
                x = 0
                lineHeight = 0
            }
            x += w
            // usedWidth is the widest line reached, so under wrap_content a row of short buttons
            // measures narrower than the parent.
            usedWidth = maxOf(usedWidth, x)
            lineHeight = maxOf(lineHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
        // The height is every finished line, plus the last line, plus padding.
        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(y + lineHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            if (x > 0 && x + w > maxWidth) {
                y += lineHeight
                x = 0
                lineHeight = 0
            }
            // Margins offset the child inside its slot, while x advances by the full
            // margin-inclusive width.
            val left = paddingLeft + x + lp.leftMargin
            val top = paddingTop + y + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += w
            lineHeight = maxOf(lineHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
    }

    /**
     * These overrides give every child MarginLayoutParams, which the casts in onMeasure and
     * onLayout rely on.
     */
    override fun generateLayoutParams(attrs: AttributeSet?) = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams() =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?) = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?) = p is MarginLayoutParams

    interface OnCheckedChangeListener {
        fun onCheckedChanged(group: MoveMultiLineRadioGroup, checkedId: Int)
    }
}
