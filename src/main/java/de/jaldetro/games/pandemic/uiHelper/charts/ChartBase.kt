/*
 * Styles an MPAndroidChart LineChart and gives it its data. Subclasses prepare the data and call
 * execute. Styling and data assignment each go through runOnUiThread, so execute may be called
 * from a worker thread.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import android.app.Activity
import android.graphics.Color
import android.view.View

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineData

import de.jaldetro.games.pandemic.R

abstract class ChartBase(private val activity: Activity) : IChart {

    /**
     * Styling is queued before the data task from the same thread, so the chart is styled before
     * its data is drawn.
     */
    override fun execute(chartView: LineChart, data: LineData, chartDescription: String) {
        activity.runOnUiThread { styleChart(chartView, chartDescription) }
        initializeChartData(chartView, data)
    }

    /**
     * Runs on the UI thread, as execute posts it there before the data assignment below.
     */
    private fun styleChart(chart: LineChart, chartDescription: String) {
        val textSize = ChartHelper.getTextSize(activity)

        chart.description.text = chartDescription
        chart.description.textColor = Color.WHITE
        chart.description.textSize = textSize

        chart.axisLeft.gridColor = Color.WHITE
        chart.axisLeft.textColor = Color.WHITE

        chart.axisRight.gridColor = Color.WHITE
        chart.axisRight.textColor = Color.WHITE

        chart.xAxis.textColor = Color.WHITE

        chart.legend.textColor = Color.WHITE
        chart.legend.textSize = textSize
        chart.legend.isWordWrapEnabled = true

        chart.marker = ChartMarkerView(activity, R.layout.custom_marker_view)
    }

    private fun initializeChartData(chart: LineChart, lineData: LineData) {
        activity.runOnUiThread {
            // With zero data sets, for example a city with no qualifying infections, the chart
            // view is hidden rather than drawn empty.
            if (lineData.dataSetCount > 0) {
                chart.data = lineData
                // Assigning data alone does not redraw, so the animation is started and invalidate
                // requests the draw.
                chart.animateX(ChartHelper.ANIMATION_DURATION)
                chart.invalidate()
            } else {
                chart.visibility = View.GONE
            }
        }
    }

}
