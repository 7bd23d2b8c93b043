/*
 * Supplies daily statistics for one city and one virus. Each method passes both numbers to the
 * matching databaseHelper query and drops null rows with filterNotNull. Callers therefore get only
 * non-null records, or an empty list when nothing is stored.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import de.jaldetro.games.pandemic.database.StatisticsData
import de.jaldetro.games.pandemic.database.databaseHelper

class CityChartDataProvider(private val city: Int, private val virus: Int) : IChartDataProvider {

    override fun getChartDataInfected(): List<StatisticsData> {
        return databaseHelper.getCityDailyInfected(city, virus).filterNotNull()
    }

    override fun getChartDataRecovered(): List<StatisticsData> {
        return databaseHelper.getCityDailyRecovered(city, virus).filterNotNull()
    }

    override fun getChartDataDead(): List<StatisticsData> {
        return databaseHelper.getCityDailyDead(city, virus).filterNotNull()
    }

    override fun getChartDataIncidence(): List<StatisticsData> {
        return databaseHelper.getCityDailyIncidence(city, virus).filterNotNull()
    }
}
