// Stand-in for Luban (top.zibin.luban), which no registry here serves. It really compresses: a
// sampled decode, turned upright by its EXIF orientation, written as JPEG into the target dir
// (the app's cache); files under ignoreBy KB are passed on as they are. The listener is called
// on the main thread.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class Luban private constructor(private val context: Context) {
    private var path: String? = null
    private var ignoreBy = 100
    private var listener: OnCompressListener? = null

    companion object {
        @JvmStatic
        fun with(context: Context) = Luban(context.applicationContext ?: context)
    }

    fun load(path: String?) = apply { this.path = path }

    /** Files of at most this many KB are passed on uncompressed. */
    fun ignoreBy(size: Int) = apply { ignoreBy = size }

    fun setCompressListener(listener: OnCompressListener?) = apply { this.listener = listener }

    fun launch() {
        val main = Handler(Looper.getMainLooper())
        main.post { listener?.onStart() }
        Thread {
            try {
                val file = compress(File(path ?: throw IOException("No image to compress")))
                main.post { listener?.onSuccess(file) }
            } catch (e: Throwable) {
                main.post { listener?.onError(e) }
            }
        }.start()
    }

    private fun compress(source: File): File {
        if (source.length() <= ignoreBy * 1024L) return source
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        source.inputStream().use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1280) sample *= 2
        var bitmap = source.inputStream().use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample }) }
            ?: throw IOException("Not an image: $source")
        val degrees = try { ExifInterface(source.path).rotationDegrees } catch (e: IOException) { 0 }
        if (degrees != 0) {
            val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        // Output always goes to the cache's luban folder in this stub, which has no setTargetDir,
        // unlike the real Luban, where the caller may pick the directory.
        val dir = File(context.cacheDir, "luban").apply { mkdirs() }
        val target = File(dir, "${System.currentTimeMillis()}_${(Math.random() * 1000).toInt()}.jpg")
        FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
        return target
    }
}
