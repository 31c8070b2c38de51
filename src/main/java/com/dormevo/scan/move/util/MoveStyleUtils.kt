/*
 * Reads the current theme's select_text_cl color, using colorAccent when the theme leaves that
 * attribute unset.
 */
package com.dormevo.scan.move.util

import android.content.Context
import com.dormevo.scan.move.R

object MoveStyleUtils {
    fun getTextColor(context: Context): Int {
        val arrs = intArrayOf(R.attr.select_text_cl)
        val typedArray = context.theme.obtainStyledAttributes(arrs)
        val tc =
            typedArray.getColor(0, context.resources.getColor(R.color.colorAccent))
        typedArray.recycle()
        return tc
    }
}
