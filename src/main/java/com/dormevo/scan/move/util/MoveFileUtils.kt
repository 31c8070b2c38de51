/*
 * The shared external storage root, and reading a whole file into memory by path.
 */
package com.dormevo.scan.move.util

import android.os.Environment
import java.io.File

object MoveFileUtils {

    fun getRootPath(): File = Environment.getExternalStorageDirectory()

    fun readFileByBytes(path: String): ByteArray = File(path).readBytes()
}
