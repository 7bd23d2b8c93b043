// Stand-in for MPAndroidChart (not served here): the view a chart shows over a tapped value.
package com.github.mikephil.charting.components

import android.content.Context
import android.graphics.Canvas
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

/** Holds the inflated layout [layoutResource]; the chart draws it above the selected point. */
open class MarkerView(context: Context, layoutResource: Int) : RelativeLayout(context) {

    init {
        LayoutInflater.from(context).inflate(layoutResource, this)
    }

    /** Called with the selected value before the marker is drawn; lays the marker out for its content. */
    open fun refreshContent(e: Entry?, highlight: Highlight?) {
        val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        measure(unspecified, unspecified)
        layout(0, 0, measuredWidth, measuredHeight)
    }

    /** Draws the marker centred above the point ([posX], [posY]) of [canvas], kept inside its width. */
    internal fun drawAt(canvas: Canvas, posX: Float, posY: Float, canvasWidth: Int) {
        val left = (posX - width / 2f).coerceIn(0f, (canvasWidth - width).coerceAtLeast(0).toFloat())
        val top = (posY - height).coerceAtLeast(0f)
        canvas.save()
        canvas.translate(left, top)
        draw(canvas)
        canvas.restore()
    }
}
