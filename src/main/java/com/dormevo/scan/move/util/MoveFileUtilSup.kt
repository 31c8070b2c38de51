package com.dormevo.scan.move.util

import android.content.Context
import java.io.File
import java.io.IOException

/**
 * 应用保存目录（内部 files 目录）下的文件：拍照、相册拷贝、编辑结果和导出的文本。
 */
object MoveFileUtilSup {

    fun getSaveFile(context: Context): File = getSaveFile(context, "${System.currentTimeMillis()}.jpg")

    fun getSaveFile(context: Context, name: String): File = File(context.filesDir, name)

    /**
     * 把文本写入 id.txt，返回文件路径；写入失败返回空串。
     */
    fun writeTxtToFile(context: Context, id: Long, content: String?): String {
        val file = getSaveFile(context, "$id.txt")
        return try {
            file.writeText(content ?: "")
            file.absolutePath
        } catch (e: IOException) {
            ""
        }
    }
}
