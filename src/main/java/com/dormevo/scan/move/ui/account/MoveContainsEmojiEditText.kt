/*
 * Adds one InputFilter after any existing ones, so limits such as a max length still run. It walks
 * the inserted range by code point, so each surrogate pair is kept or dropped as a whole.
 */
package com.dormevo.scan.move.ui.account

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 不能输入表情的输入框：输入或粘贴的表情字符被去掉，其余文字照常输入。
 */
class MoveContainsEmojiEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        filters = filters + InputFilter { source, start, end, _, _, _ ->
            val text = source.subSequence(start, end).toString()
            val kept = StringBuilder()
            var i = 0
            while (i < text.length) {
                val codePoint = text.codePointAt(i)
                if (!isEmoji(codePoint)) kept.appendCodePoint(codePoint)
                i += Character.charCount(codePoint)
            }
            // null keeps the input as typed.
            if (kept.length == text.length) null else kept.toString()
        }
    }

    /**
     * The ranges are the supplementary pictograph blocks, the symbol and dingbat blocks, the
     * variation selectors, the zero-width joiner and the tag characters, so every part of a joined
     * or flag sequence is removed.
     */
    private fun isEmoji(codePoint: Int) = codePoint in 0x1F000..0x1FAFF || codePoint in 0x2600..0x27BF ||
            codePoint in 0xFE00..0xFE0F || codePoint == 0x200D || codePoint in 0xE0020..0xE007F
}
