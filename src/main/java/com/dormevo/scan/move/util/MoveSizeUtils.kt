/*
 * Converts dp to pixels by system density: 4 dp at 2.5 gives 10.
 */
package com.dormevo.scan.move.util

import android.content.res.Resources

object MoveSizeUtils {

    fun dp2px(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
