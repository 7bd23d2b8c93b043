/*
 * Adapts a Virus to IChartFragmentData: each apply call creates a new ChartVirus for that virus
 * and builds the requested statistic into the given chart view.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import android.app.Activity
import com.github.mikephil.charting.charts.LineChart
import de.jaldetro.games.pandemic.database.StatisticsType
import de.jaldetro.games.pandemic.model.Virus

class ChartVirusObjectFragmentData(private val virus: Virus) : IChartFragmentData {
    override fun apply(activity: Activity, chartView: LineChart, chartType: StatisticsType) {
        ChartVirus(activity, virus).build(chartView, chartType)
    }
}
