// Stand-in for Luban's OnCompressListener (top.zibin.luban), which no registry here serves.
package top.zibin.luban

import java.io.File

interface OnCompressListener {
    fun onStart()
    fun onSuccess(file: File)
    fun onError(e: Throwable)
}
