package com.dormevo.scan.move.util

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Each call builds its own SimpleDateFormat, which is not thread-safe when shared.
 */
object DateUtils {

    /**
     * Parses date with pattern, e.g. ("2023-05-03", "yyyy-MM-dd"). Throws when it does not match.
     */
    @JvmStatic
    fun strToDate(date: String?, pattern: String): Date = SimpleDateFormat(pattern).parse(date)!!
}
