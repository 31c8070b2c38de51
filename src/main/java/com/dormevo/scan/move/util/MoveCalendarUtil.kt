/*
 * Today's date from the default calendar and time zone.
 */
package com.dormevo.scan.move.util

import java.util.Calendar

object MoveCalendarUtil {

    /**
     * 当前日期：[年, 月(1-12), 日]
     */
    fun getCurrentDate(): IntArray {
        val calendar = Calendar.getInstance()
        // Calendar months start at 0, so May's 4 becomes 5.
        return intArrayOf(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }
}
