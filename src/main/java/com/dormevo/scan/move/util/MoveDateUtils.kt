/*
 * Formats epoch milliseconds, including file modification times, as local date and minute text.
 */
package com.dormevo.scan.move.util

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MoveDateUtils {

    /**
     * Null formats as 0 ms, the epoch.
     */
    fun convertMsToDate(ms: Long?): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(ms ?: 0L))

    fun getFileLastModifiedTime(file: File): String = convertMsToDate(file.lastModified())
}
