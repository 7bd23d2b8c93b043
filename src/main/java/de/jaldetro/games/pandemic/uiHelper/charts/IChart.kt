/*
 * Chart builder contract: build takes a chart view and statistic type, and execute receives the
 * finished LineData with a description text.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineData
import de.jaldetro.games.pandemic.database.StatisticsType

interface IChart {
    fun build(chartView: LineChart, chartType: StatisticsType)

    fun execute(chartView: LineChart, data: LineData, chartDescription: String)
}
