/*
 * Source of daily StatisticsData series, one method per statistic, chosen by callers from the
 * StatisticsType.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import de.jaldetro.games.pandemic.database.StatisticsData

interface IChartDataProvider {
    fun getChartDataInfected(): List<StatisticsData>

    fun getChartDataRecovered(): List<StatisticsData>

    fun getChartDataDead(): List<StatisticsData>

    fun getChartDataIncidence(): List<StatisticsData>
}
