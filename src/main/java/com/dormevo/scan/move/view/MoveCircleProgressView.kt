/*
 * Draws a grey full-circle track with an accent arc on top whose sweep is progress percent of 360
 * degrees. setProgress stores the value directly or through a ValueAnimator whose frames write
 * progress and invalidate, and onDraw reads it.
 */
package com.dormevo.scan.move.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.dormevo.scan.move.R

/**
 * 圆环进度：进度 0-100，从顶部顺时针画。
 */
class MoveCircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /**
     * Ring width is 8 dp; strokes are centred on the path, so onDraw insets the oval by half of it
     * to keep the ring inside the view.
     */
    private val ringWidth = 8 * resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ringWidth
        color = ContextCompat.getColor(context, R.color.color_f5f5f5)
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ringWidth
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.colorAccent)
    }
    private val oval = RectF()
    private var progress = 0f
    private var animator: ValueAnimator? = null

    /**
     * Values outside 0-100 are clamped; animate moves from the current progress over one second.
     */
    fun setProgress(progress: Float, animate: Boolean) {
        val target = progress.coerceIn(0f, 100f)
        // A running animation is stopped first, so two animators don't both write progress.
        animator?.cancel()
        if (animate) {
            animator = ValueAnimator.ofFloat(this.progress, target).setDuration(1000).apply {
                addUpdateListener {
                    this@MoveCircleProgressView.progress = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            this.progress = target
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = ringWidth / 2
        // The smaller padded side sets the diameter and the square is centred: 300 by 200 with no
        // padding gives size 200 and left 50.
        val size = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom)
        val left = paddingLeft + (width - paddingLeft - paddingRight - size) / 2f
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2f
        oval.set(left + half, top + half, left + size - half, top + size - half)
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        // Starting at -90 degrees puts 0 at the top; progress 25 sweeps 90 degrees to the right
        // side.
        canvas.drawArc(oval, -90f, 360f * progress / 100f, false, progressPaint)
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
