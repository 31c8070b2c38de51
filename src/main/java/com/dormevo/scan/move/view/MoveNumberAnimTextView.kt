/*
 * Intercepts setText: text that is wholly a prefix, one number and a suffix starts a 500 ms
 * ValueAnimator from the number in the current text, or 0, to the new one. Each frame calls
 * setText again with animating true, so it goes straight to super.
 */
package com.dormevo.scan.move.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 数字滚动的文字：设置 "20%" 这样带数字的文字时，数字从当前显示的值滚动到新值；
 * 数字前后的文字不变。
 */
class MoveNumberAnimTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var animator: ValueAnimator? = null
    private var animating = false

    override fun setText(text: CharSequence?, type: BufferType?) {
        // Text with two separate numbers, such as "v2 build 3", does not match and is shown as is.
        val to = if (text == null) null else NUMBER.matchEntire(text)
        // Text without a number, text set while laid out off screen and each animation frame are
        // shown as they are.
        if (to == null || animating || !isAttachedToWindow) {
            super.setText(text, type)
            return
        }
        val from = NUMBER.matchEntire(getText())?.groupValues?.get(2)?.toFloatOrNull() ?: 0f
        val (prefix, number, suffix) = to.destructured
        // Frames keep the new number's decimal places: a target of "20.50%" shows frames like
        // "12.37%".
        val decimals = number.substringAfter('.', "").length
        animator?.cancel()
        animator = ValueAnimator.ofFloat(from, number.toFloat()).setDuration(DURATION).apply {
            addUpdateListener {
                animating = true
                setText(prefix + String.format("%.${decimals}f", it.animatedValue as Float) + suffix, type)
                animating = false
            }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        // end() runs the final frame, so the text is left at the target.
        animator?.end()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val DURATION = 500L
        private val NUMBER = Regex("(\\D*)(\\d+(?:\\.\\d+)?)(\\D*)")
    }
}
