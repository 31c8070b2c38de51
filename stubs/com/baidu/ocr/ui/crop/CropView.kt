// Stand-in for the Baidu OCR UI's crop view (com.baidu.ocr.ui.crop, not served): shows a picture
// fitted to the view (upright, after its EXIF rotation) and cuts out the part under a frame.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.media.ExifInterface
import android.util.AttributeSet
import android.view.View

class CropView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var bitmap: Bitmap? = null
    private val matrix = Matrix()

    fun setFilePath(path: String?) {
        bitmap = path?.let { BitmapFactory.decodeFile(it) }?.let { upright(it, path) }
        fit()
        invalidate()
    }

    /** The picture's part under [frame] (view coordinates), or null when there is none. */
    fun crop(frame: Rect): Bitmap? {
        val bm = bitmap ?: return null
        val r = RectF(frame)
        Matrix().also { matrix.invert(it) }.mapRect(r)
        val src = Rect(r.left.toInt().coerceAtLeast(0), r.top.toInt().coerceAtLeast(0),
            r.right.toInt().coerceAtMost(bm.width), r.bottom.toInt().coerceAtMost(bm.height))
        if (src.width() <= 0 || src.height() <= 0) return null
        return Bitmap.createBitmap(bm, src.left, src.top, src.width(), src.height())
    }

    private fun upright(bm: Bitmap, path: String): Bitmap {
        val degrees = when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> return bm
        }
        return Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
    }

    private fun fit() {
        val bm = bitmap ?: return
        if (width == 0 || height == 0) return
        val scale = minOf(width.toFloat() / bm.width, height.toFloat() / bm.height)
        matrix.setScale(scale, scale)
        matrix.postTranslate((width - bm.width * scale) / 2, (height - bm.height * scale) / 2)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = fit()

    override fun onDraw(canvas: Canvas) {
        bitmap?.let { canvas.drawBitmap(it, matrix, null) }
    }
}
