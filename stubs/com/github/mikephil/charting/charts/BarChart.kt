// Stand-in for MPAndroidChart (not served here): a bar chart view, usable in a layout, that draws each
// entry as a plain bar from zero to its value.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.Entry
import kotlin.math.abs

class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Chart<BarData>(context, attrs) {

    /** Kept only: this chart does not zoom. */
    var isPinchZoomEnabled = false
        private set

    fun setPinchZoom(enabled: Boolean) {
        isPinchZoomEnabled = enabled
    }

    override fun dataBounds(data: BarData): Bounds? {
        val entries = data.dataSets.flatMap { it.entries }
        if (entries.isEmpty()) return null
        val half = data.barWidth / 2
        val minY = minOf(0f, entries.minOf { it.y })
        val maxY = maxOf(0f, entries.maxOf { it.y })
        // a tenth more on each side that has bars, for the values drawn beyond them
        val room = (maxY - minY) / 10
        return boundsOf(
            entries.minOf { it.x } - half, entries.maxOf { it.x } + half,
            if (minY < 0f) minY - room else 0f, if (maxY > 0f) maxY + room else 0f
        )
    }

    override fun xLabelValues(data: BarData, bounds: Bounds) =
        data.dataSets.flatMap { set -> set.entries.map { it.x } }.distinct()

    override fun drawData(canvas: Canvas, data: BarData, plot: RectF, bounds: Bounds, untilX: Float) {
        val half = data.barWidth / 2
        for (set in data.dataSets) {
            set.entries.forEachIndexed { index, entry ->
                if (entry.x - half > untilX) return@forEachIndexed
                val top = py(maxOf(entry.y, 0f), plot, bounds)
                val bottom = py(minOf(entry.y, 0f), plot, bounds)
                paint.style = Paint.Style.FILL
                paint.color = set.colorAt(index)
                canvas.drawRect(px(entry.x - half, plot, bounds), top, px(entry.x + half, plot, bounds), bottom, paint)
                if (set.isDrawValuesEnabled) {
                    val textY = if (entry.y >= 0f) top else bottom + dp(set.valueTextSize) + dp(2f)
                    drawValueText(canvas, format(entry.y), px(entry.x, plot, bounds), textY,
                        set.valueTextColor, set.valueTextSize)
                }
            }
        }
    }

    override fun legendEntriesOf(data: BarData) = data.dataSets.map { set ->
        LegendEntry().apply {
            label = set.label
            formColor = set.colorAt(0)
        }
    }

    /** The bar whose centre is nearest to [x]. */
    override fun nearestEntry(data: BarData, x: Float, y: Float, plot: RectF, bounds: Bounds): Pair<Entry, Int>? =
        data.dataSets.withIndex()
            .flatMap { (index, set) -> set.entries.map { it to index } }
            .minByOrNull { (entry, _) -> abs(px(entry.x, plot, bounds) - x) }
}
