/*
 * Lets callers draw a chart without knowing its subject; apply gets the activity, chart view and
 * statistic.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import android.app.Activity
import com.github.mikephil.charting.charts.LineChart
import de.jaldetro.games.pandemic.database.StatisticsType

interface IChartFragmentData {
    fun apply(activity: Activity, chartView: LineChart, chartType: StatisticsType)
}
