/*
 * Draws a three-by-three grid over the view's whole area: two horizontal and two vertical
 * one-pixel lines, at one third and two thirds of the height and width. Every constructor prepares
 * the same anti-aliased stroke paint, which onDraw then uses for all four lines.
 */
package com.dormevo.scan.move.ui.translate

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.dormevo.scan.move.R

/**
 * 井井线绘制
 */
class MoveGridView : View {
    var paint: Paint? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    private fun initView(mContext: Context) {
        paint = Paint()
        paint?.isAntiAlias = true
        paint?.style = Paint.Style.STROKE
        paint?.strokeWidth = 1f
        paint?.color = mContext.resources.getColor(R.color.color_c5c5c5)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // For a view 600 wide and 900 high, the horizontal lines sit at y = 300 and 600, and the
        // vertical lines at x = 200 and 400.
        val linePercent = floatArrayOf(1 / 3f, 2 / 3f)
        for (i in linePercent.indices) {
            canvas?.drawLine(
                0f, (linePercent[i] * height),
                (1.0f * width), (linePercent[i] * height), paint!!
            )
        }

        for (i in linePercent.indices) {
            canvas?.drawLine(
                (linePercent[i] * width), 0f,
                (linePercent[i] * width), (1.0f * height), paint!!
            )
        }
    }
}
