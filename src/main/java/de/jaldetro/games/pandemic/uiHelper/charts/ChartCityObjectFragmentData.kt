/*
 * Adapts a city to IChartFragmentData. Each apply creates a new ChartCity and builds its chart
 * into the given view for the requested statistics type.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import android.app.Activity

import com.github.mikephil.charting.charts.LineChart

import de.jaldetro.games.pandemic.database.StatisticsType
import de.jaldetro.games.pandemic.model.City

class ChartCityObjectFragmentData(
    private val city: City
    ): IChartFragmentData {
    override fun apply(
        activity: Activity,
        chartView: LineChart,
        chartType: StatisticsType,
    ) {
        val chartCity = ChartCity(activity, city)
        chartCity.build(chartView, chartType)
    }
}
