package com.dormevo.scan.move.ui.zsscan

import android.app.Activity
import android.content.Context
import com.dormevo.scan.move.R
import com.dormevo.scan.move.util.MoveFileUtils
import java.io.File

/**
 * Where captured and edited pictures are kept (the app's own files folder), and the text export.
 */
object MoveFileUtilSup {

    /** A new picture file named by the current time, for one capture. */
    fun getSaveFile(context: Context): File = getSaveFile(context, "${System.currentTimeMillis()}.jpg")

    fun getSaveFile(context: Context, name: String): File = File(context.filesDir, name)

    /**
     * Writes the text into <root>/<app_name>/<id>.txt, as the other exports do, and returns its
     * path; "" when there is no text or the file cannot be written.
     */
    fun writeTxtToFile(activity: Activity, id: Long, content: String?): String {
        if (content.isNullOrEmpty()) return ""
        return try {
            val dir = File(MoveFileUtils.getRootPath().path, activity.resources.getString(R.string.app_name))
            dir.mkdirs()
            File(dir, "$id.txt").apply { writeText(content) }.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
