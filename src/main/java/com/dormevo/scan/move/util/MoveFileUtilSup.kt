/*
 * Hands out image files in private app storage and writes text to a public folder named after the
 * app.
 */
package com.dormevo.scan.move.util

import android.content.Context
import com.dormevo.scan.move.R
import java.io.File
import java.io.IOException

/**
 * 保存路径：拍照、相册拷贝和编辑结果放在应用自己的 files 目录；导出的文本与其它导出一样放在
 * <存储根目录>/<app_name>/。
 */
object MoveFileUtilSup {

    /**
     * Named by the millisecond clock, so calls in the same millisecond share one file.
     */
    fun getSaveFile(context: Context): File = getSaveFile(context, "${System.currentTimeMillis()}.jpg")

    fun getSaveFile(context: Context, name: String): File = File(context.filesDir, name)

    /**
     * 把文本写入 id.txt，返回文件路径；没有文本或写入失败返回空串。
     */
    fun writeTxtToFile(context: Context, id: Long, content: String?): String {
        if (content.isNullOrEmpty()) return ""
        val dir = File(MoveFileUtils.getRootPath(), context.getString(R.string.app_name))
        return try {
            dir.mkdirs()
            // An existing id.txt is overwritten; if the folder can't be made, writeText throws and
            // empty text is returned.
            File(dir, "$id.txt").apply { writeText(content) }.absolutePath
        } catch (e: IOException) {
            ""
        }
    }
}
