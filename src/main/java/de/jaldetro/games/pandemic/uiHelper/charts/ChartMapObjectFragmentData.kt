/*
 * Delegates to ChartMap, so the map chart is built for the given statistics type.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import android.app.Activity
import com.github.mikephil.charting.charts.LineChart
import de.jaldetro.games.pandemic.database.StatisticsType

class ChartMapObjectFragmentData : IChartFragmentData {
    override fun apply(activity: Activity, chartView: LineChart, chartType: StatisticsType) {
        ChartMap(activity).build(chartView, chartType)
    }
}
