/*
 * Supplies daily statistics keyed only by a virus number, with no city. ChartVirus builds it from
 * virus.index. Each method forwards to the matching databaseHelper query and strips null rows, so
 * the result may be empty but never holds nulls.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import de.jaldetro.games.pandemic.database.StatisticsData
import de.jaldetro.games.pandemic.database.databaseHelper

class GeneralChartDataProvider(private val virus: Int) : IChartDataProvider {
    override fun getChartDataInfected(): List<StatisticsData> {
        return databaseHelper.getGeneralDailyInfected(virus).filterNotNull()
    }

    override fun getChartDataRecovered(): List<StatisticsData> {
        return databaseHelper.getGeneralDailyRecovered(virus).filterNotNull()
    }

    override fun getChartDataDead(): List<StatisticsData> {
        return databaseHelper.getGeneralDailyDead(virus).filterNotNull()
    }

    override fun getChartDataIncidence(): List<StatisticsData> {
        return databaseHelper.getGeneralDailyIncidence(virus).filterNotNull()
    }
}
