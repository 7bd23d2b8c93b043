// Stand-in for MPAndroidChart (not served here): the common part of the chart views. It keeps the data
// it is given and draws it plainly: grid and axis labels, the data (by the subclass), description,
// legend, and the marker over a tapped value.
package com.github.mikephil.charting.charts

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong

abstract class Chart<T : ChartData<*>> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /** The data drawn. Setting it does not redraw the chart: call [invalidate]. */
    var data: T? = null
        set(value) {
            field = value
            highlighted = null
        }

    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()

    /** Shown above a tapped value, if the data allow highlights. */
    var marker: MarkerView? = null

    /** The value range the data span, on both axes. */
    protected class Bounds(val minX: Float, val maxX: Float, val minY: Float, val maxY: Float)

    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density

    /** Share of the x range drawn, from 0 to 1 while [animateX] runs. */
    private var phaseX = 1f
    private var animator: ValueAnimator? = null

    /** Plot area and value range of the last drawing, for taps. */
    private val plot = RectF()
    private var drawnBounds: Bounds? = null
    private var highlighted: Pair<Entry, Highlight>? = null

    /** The range the data span, or null if there is nothing to draw. */
    protected abstract fun dataBounds(data: T): Bounds?

    /** Draws the data into [plot], up to the x value [untilX]. */
    protected abstract fun drawData(canvas: Canvas, data: T, plot: RectF, bounds: Bounds, untilX: Float)

    /** One legend entry per data set. */
    protected abstract fun legendEntriesOf(data: T): List<LegendEntry>

    /** The entry drawn nearest to the view point ([x], [y]) and the index of its data set. */
    protected abstract fun nearestEntry(data: T, x: Float, y: Float, plot: RectF, bounds: Bounds): Pair<Entry, Int>?

    /** The x values labelled below the plot area. */
    protected open fun xLabelValues(data: T, bounds: Bounds): List<Float> =
        (0..4).map { bounds.minX + it * (bounds.maxX - bounds.minX) / 4 }

    /** Draws the data from the left to the right within [durationMillis]. */
    fun animateX(durationMillis: Int) {
        animator?.cancel()
        // Uses ValueAnimator's default interpolator, which speeds up and then slows down, whereas
        // MPAndroidChart's animateX with only a duration eases linearly.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMillis.toLong()
            addUpdateListener {
                phaseX = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    protected fun boundsOf(minX: Float, maxX: Float, minY: Float, maxY: Float) =
        Bounds(minX, if (maxX > minX) maxX else minX + 1f, minY, if (maxY > minY) maxY else minY + 1f)

    protected fun px(x: Float, plot: RectF, bounds: Bounds) =
        plot.left + (x - bounds.minX) / (bounds.maxX - bounds.minX) * plot.width()

    protected fun py(y: Float, plot: RectF, bounds: Bounds) =
        plot.bottom - (y - bounds.minY) / (bounds.maxY - bounds.minY) * plot.height()

    protected fun dp(value: Float) = value * density

    /** Whole numbers as such, others with one decimal. */
    protected fun format(value: Float): String =
        if (abs(value) >= 1000f || value == value.roundToLong().toFloat()) value.roundToLong().toString()
        else String.format(Locale.getDefault(), "%.1f", value)

    /** Draws [text] centred above ([x], [y]). */
    protected fun drawValueText(canvas: Canvas, text: String, x: Float, y: Float, color: Int, sizeDp: Float) {
        paint.style = Paint.Style.FILL
        paint.color = color
        paint.textSize = dp(sizeDp)
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(text, x, y - dp(2f), paint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = data
        val bounds = data?.let { dataBounds(it) }
        drawnBounds = null
        if (data == null || bounds == null) {
            paint.style = Paint.Style.FILL
            paint.color = description.textColor
            paint.textSize = dp(12f)
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(NO_DATA_TEXT, width / 2f, height / 2f, paint)
            return
        }
        val pad = dp(4f)
        val rows = legendRows(legend.customEntries ?: legendEntriesOf(data), width - 2 * pad)
        val legendHeight = rows.size * legendRowHeight()

        // The y labels are five evenly spaced, unrounded values taken straight from the data
        // bounds, whereas MPAndroidChart rounds its axis steps and draws six labels by default.
        val yValues = (0..4).map { bounds.minY + it * (bounds.maxY - bounds.minY) / 4 }
        val yLabels = yValues.map { format(it) }
        paint.textSize = dp(axisLeft.textSize)
        val leftWidth = yLabels.maxOf { paint.measureText(it) }
        paint.textSize = dp(axisRight.textSize)
        val rightWidth = yLabels.maxOf { paint.measureText(it) }
        paint.textSize = dp(xAxis.textSize)
        val xLabelHeight = paint.fontSpacing

        val legendTop = if (legend.isDrawInsideEnabled) height - pad - xLabelHeight - legendHeight - pad
        else height - pad - legendHeight
        val plotBottom = if (legend.isDrawInsideEnabled) height - pad - xLabelHeight else legendTop - xLabelHeight
        plot.set(2 * pad + leftWidth, pad + dp(axisLeft.textSize), width - 2 * pad - rightWidth, plotBottom)
        if (plot.width() <= 0f || plot.height() <= 0f) return

        drawAxes(canvas, data, bounds, yValues, yLabels, pad)
        drawData(canvas, data, plot, bounds, bounds.minX + phaseX * (bounds.maxX - bounds.minX))
        drawDescription(canvas, pad)
        drawLegend(canvas, rows, pad, legendTop)
        drawnBounds = bounds
        highlighted?.let { (entry, _) ->
            marker?.drawAt(canvas, px(entry.x, plot, bounds), py(entry.y, plot, bounds), width)
        }
    }

    /**
     * Grid lines and labels for both y-axes and the x-axis are drawn on every frame, with no
     * enabled flag checked, whereas MPAndroidChart lets each axis be turned off.
     */
    private fun drawAxes(canvas: Canvas, data: T, bounds: Bounds, yValues: List<Float>, yLabels: List<String>, pad: Float) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp(0.5f)
        paint.color = axisLeft.gridColor
        for (y in yValues) {
            val lineY = py(y, plot, bounds)
            canvas.drawLine(plot.left, lineY, plot.right, lineY, paint)
        }
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint)
        paint.color = axisRight.gridColor
        canvas.drawLine(plot.right, plot.top, plot.right, plot.bottom, paint)

        paint.style = Paint.Style.FILL
        for ((index, y) in yValues.withIndex()) {
            val lineY = py(y, plot, bounds)
            paint.color = axisLeft.textColor
            paint.textSize = dp(axisLeft.textSize)
            paint.textAlign = Paint.Align.RIGHT
            canvas.drawText(yLabels[index], plot.left - pad, lineY + paint.textSize / 3, paint)
            paint.color = axisRight.textColor
            paint.textSize = dp(axisRight.textSize)
            paint.textAlign = Paint.Align.LEFT
            canvas.drawText(yLabels[index], plot.right + pad, lineY + paint.textSize / 3, paint)
        }
        paint.color = xAxis.textColor
        paint.textSize = dp(xAxis.textSize)
        paint.textAlign = Paint.Align.CENTER
        for (x in xLabelValues(data, bounds)) {
            canvas.drawText(format(x), px(x, plot, bounds), plot.bottom + paint.textSize + dp(2f), paint)
        }
    }

    private fun drawDescription(canvas: Canvas, pad: Float) {
        if (description.text.isEmpty()) return
        paint.style = Paint.Style.FILL
        paint.color = description.textColor
        paint.textSize = dp(description.textSize)
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText(description.text, plot.right - pad, plot.bottom - pad, paint)
    }

    private fun legendRowHeight(): Float {
        paint.textSize = dp(legend.textSize)
        return maxOf(paint.fontSpacing, dp(legend.formSize)) + dp(2f)
    }

    /** Splits [entries] into rows of at most [maxWidth] when word wrap is on, else one row. */
    private fun legendRows(entries: List<LegendEntry>, maxWidth: Float): List<List<LegendEntry>> {
        val shown = entries.filter { !it.label.isNullOrEmpty() }
        if (shown.isEmpty()) return emptyList()
        if (!legend.isWordWrapEnabled) return listOf(shown)
        val rows = mutableListOf(mutableListOf<LegendEntry>())
        var rowWidth = 0f
        for (entry in shown) {
            val entryWidth = legendEntryWidth(entry)
            if (rows.last().isNotEmpty() && rowWidth + entryWidth > maxWidth) {
                rows.add(mutableListOf())
                rowWidth = 0f
            }
            rows.last().add(entry)
            rowWidth += entryWidth
        }
        return rows
    }

    private fun legendEntryWidth(entry: LegendEntry): Float {
        paint.textSize = dp(legend.textSize)
        return dp(legend.formSize) + dp(4f) + paint.measureText(entry.label.orEmpty()) + dp(8f)
    }

    private fun drawLegend(canvas: Canvas, rows: List<List<LegendEntry>>, pad: Float, top: Float) {
        val rowHeight = legendRowHeight()
        val form = dp(legend.formSize)
        for ((index, row) in rows.withIndex()) {
            val centerY = top + index * rowHeight + rowHeight / 2
            var x = pad
            for (entry in row) {
                paint.style = Paint.Style.FILL
                paint.color = entry.formColor
                canvas.drawRect(x, centerY - form / 2, x + form, centerY + form / 2, paint)
                paint.color = legend.textColor
                paint.textSize = dp(legend.textSize)
                paint.textAlign = Paint.Align.LEFT
                canvas.drawText(entry.label.orEmpty(), x + form + dp(4f), centerY + paint.textSize / 3, paint)
                x += legendEntryWidth(entry)
            }
        }
    }

    /** A tap or drag selects the nearest value and shows the marker over it. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val data = data
        val bounds = drawnBounds
        val marker = marker
        // No value is selected unless a marker is set, whereas MPAndroidChart also highlights a
        // tapped value without a marker. Touches here never drag or zoom the chart.
        if (data == null || bounds == null || marker == null || !data.isHighlightEnabled || !isEnabled) {
            return super.onTouchEvent(event)
        }
        if (event.actionMasked != MotionEvent.ACTION_DOWN && event.actionMasked != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event)
        }
        highlighted = nearestEntry(data, event.x, event.y, plot, bounds)?.let { (entry, dataSetIndex) ->
            entry to Highlight(entry.x, entry.y, dataSetIndex)
        }
        highlighted?.let { (entry, highlight) -> marker.refreshContent(entry, highlight) }
        invalidate()
        return true
    }

    companion object {
        /**
         * MPAndroidChart's default empty-chart text is longer and can be changed with
         * setNoDataText, while this one is fixed.
         */
        private const val NO_DATA_TEXT = "No chart data"
    }
}
