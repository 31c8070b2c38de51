/*
 * Keeps one spannable builder and the start offset of the newest piece; every span runs from that
 * start to the builder's end, so setters must follow the append they style.
 */
package com.dormevo.scan.move.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds a TextView's text piece by piece: each setter styles the piece appended last, and
 * create() puts the text on the view.
 */
class MoveSpanUtils private constructor(private val textView: TextView) {
    private val builder = SpannableStringBuilder()
    private var start = 0
    private var clickable = false

    fun append(text: CharSequence): MoveSpanUtils {
        // After append("ab") and append("cd"), start is 2 and spans cover offsets 2 to 4, only
        // "cd".
        start = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(color: Int): MoveSpanUtils {
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setClickSpan(span: ClickableSpan): MoveSpanUtils {
        builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        clickable = true
        return this
    }

    fun create(): SpannableStringBuilder {
        textView.text = builder
        // Clickable spans receive taps only with LinkMovementMethod, so it is set only when one
        // was added.
        if (clickable) textView.movementMethod = LinkMovementMethod.getInstance()
        return builder
    }

    companion object {
        fun with(textView: TextView): MoveSpanUtils = MoveSpanUtils(textView)
    }
}
