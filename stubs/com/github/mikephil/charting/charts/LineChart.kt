// Stand-in for MPAndroidChart (not served here): a line chart view, usable in a layout, that draws each
// data set as a plain line through its entries.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import kotlin.math.hypot

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Chart<LineData>(context, attrs) {

    private val path = Path()

    override fun dataBounds(data: LineData): Bounds? {
        val entries = data.dataSets.flatMap { it.entries }
        if (entries.isEmpty()) return null
        // The y range is stretched to include zero and gets no room above the highest value,
        // whereas MPAndroidChart by default fits its y-axis to the data with ten percent space at
        // each end.
        return boundsOf(
            entries.minOf { it.x }, entries.maxOf { it.x },
            minOf(0f, entries.minOf { it.y }), entries.maxOf { it.y }
        )
    }

    override fun drawData(canvas: Canvas, data: LineData, plot: RectF, bounds: Bounds, untilX: Float) {
        for (set in data.dataSets) {
            val shown = set.entries.filter { it.x <= untilX }
            if (shown.isEmpty()) continue
            paint.color = set.color
            paint.strokeWidth = dp(set.lineWidth)
            if (shown.size == 1) {
                paint.style = Paint.Style.FILL
                canvas.drawCircle(px(shown[0].x, plot, bounds), py(shown[0].y, plot, bounds), dp(set.lineWidth), paint)
            } else {
                path.reset()
                shown.forEachIndexed { index, entry ->
                    val x = px(entry.x, plot, bounds)
                    val y = py(entry.y, plot, bounds)
                    if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
                paint.style = Paint.Style.STROKE
                paint.pathEffect = if (set.isDashedLineEnabled) DashPathEffect(floatArrayOf(dp(6f), dp(4f)), 0f) else null
                canvas.drawPath(path, paint)
                paint.pathEffect = null
            }
            if (set.isDrawCirclesEnabled && set.circleColors.isNotEmpty()) {
                paint.style = Paint.Style.FILL
                shown.forEachIndexed { index, entry ->
                    paint.color = set.circleColors[index % set.circleColors.size]
                    // These are solid dots of a fixed size with no hole, unlike MPAndroidChart's
                    // default circles.
                    canvas.drawCircle(px(entry.x, plot, bounds), py(entry.y, plot, bounds), dp(3f), paint)
                }
            }
            if (set.isDrawValuesEnabled) {
                for (entry in shown) {
                    drawValueText(canvas, format(entry.y), px(entry.x, plot, bounds), py(entry.y, plot, bounds),
                        set.valueTextColor, set.valueTextSize)
                }
            }
        }
    }

    override fun legendEntriesOf(data: LineData) = data.dataSets.map { set ->
        LegendEntry().apply {
            label = set.label
            formColor = set.color
        }
    }

    override fun nearestEntry(data: LineData, x: Float, y: Float, plot: RectF, bounds: Bounds): Pair<Entry, Int>? =
        data.dataSets.withIndex()
            .flatMap { (index, set) -> set.entries.map { it to index } }
            .minByOrNull { (entry, _) -> hypot(px(entry.x, plot, bounds) - x, py(entry.y, plot, bounds) - y) }
}
