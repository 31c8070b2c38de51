// Stand-in for the Baidu OCR UI's frame overlay (com.baidu.ocr.ui.crop, not served): a frame over
// the picture that the finger moves (inside) or resizes (near a corner); the rest is dimmed.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class FrameOverlayView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val frame = RectF()
    private val mask = Paint().apply { color = Color.argb(128, 0, 0, 0) }
    private val line = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 4f }
    private val grip = 48 * resources.displayMetrics.density / 2
    private var corner = -1 // 0..3 = left-top, right-top, right-bottom, left-bottom; 4 = move
    private var lastX = 0f
    private var lastY = 0f

    /** The frame, in this view's coordinates. */
    val frameRect: Rect get() = Rect(frame.left.toInt(), frame.top.toInt(), frame.right.toInt(), frame.bottom.toInt())

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = frame.set(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f)

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top, mask)
        canvas.drawRect(0f, frame.bottom, width.toFloat(), height.toFloat(), mask)
        canvas.drawRect(0f, frame.top, frame.left, frame.bottom, mask)
        canvas.drawRect(frame.right, frame.top, width.toFloat(), frame.bottom, mask)
        canvas.drawRect(frame, line)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val corners = listOf(frame.left to frame.top, frame.right to frame.top, frame.right to frame.bottom, frame.left to frame.bottom)
                corner = corners.indexOfFirst { Math.abs(it.first - x) < grip && Math.abs(it.second - y) < grip }
                if (corner < 0 && frame.contains(x, y)) corner = 4
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = x - lastX
                val dy = y - lastY
                val min = grip * 2
                when (corner) {
                    0 -> { frame.left = (frame.left + dx).coerceIn(0f, frame.right - min); frame.top = (frame.top + dy).coerceIn(0f, frame.bottom - min) }
                    1 -> { frame.right = (frame.right + dx).coerceIn(frame.left + min, width.toFloat()); frame.top = (frame.top + dy).coerceIn(0f, frame.bottom - min) }
                    2 -> { frame.right = (frame.right + dx).coerceIn(frame.left + min, width.toFloat()); frame.bottom = (frame.bottom + dy).coerceIn(frame.top + min, height.toFloat()) }
                    3 -> { frame.left = (frame.left + dx).coerceIn(0f, frame.right - min); frame.bottom = (frame.bottom + dy).coerceIn(frame.top + min, height.toFloat()) }
                    4 -> frame.offset(dx.coerceIn(-frame.left, width - frame.right), dy.coerceIn(-frame.top, height - frame.bottom))
                }
                invalidate()
            }
        }
        lastX = x
        lastY = y
        return corner >= 0
    }
}
