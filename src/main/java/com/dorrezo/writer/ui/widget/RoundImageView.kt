/*
 * An image view that clips its drawing to a rounded rectangle with corner radius in pixels, 20 by
 * default; square mode makes the corners follow the width.
 */
package com.dorrezo.writer.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val path: Path = Path()
    var radius: Int = 20
    private var square: Boolean = false

    override fun onDraw(canvas: Canvas) {
        // Square mode overwrites radius on each draw. A width of 100 gives a radius of 50, which
        // makes a circle when the height is also 100.
        if (square) {
            radius = width / 2
        }
        // Rebuild the clip shape so contours don't pile up across redraws
        path.reset()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius.toFloat(), radius.toFloat(), Path.Direction.CW)
        canvas.clipPath(path)
        super.onDraw(canvas)
    }

    /**
     * The change takes effect only on the next onDraw, since nothing here asks for a redraw.
     */
    fun setSquare(square: Boolean) {
        this.square = square
    }
}
