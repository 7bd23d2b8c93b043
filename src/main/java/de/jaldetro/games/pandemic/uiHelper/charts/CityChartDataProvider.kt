package de.jaldetro.games.pandemic.uiHelper.charts

import de.jaldetro.games.pandemic.database.StatisticsData
import de.jaldetro.games.pandemic.database.databaseHelper

/**
 * Daily statistics filtered by both a city and a virus; both integers are passed unchanged to
 * databaseHelper.
 */
class CityChartDataProvider(private val city: Int, private val virus: Int) : IChartDataProvider {

    override fun getChartDataInfected(): List<StatisticsData> {
        return databaseHelper.getCityDailyInfected(city, virus)
    }

    override fun getChartDataRecovered(): List<StatisticsData> {
        return databaseHelper.getCityDailyRecovered(city, virus)
    }

    override fun getChartDataDead(): List<StatisticsData> {
        return databaseHelper.getCityDailyDead(city, virus)
    }

    override fun getChartDataIncidence(): List<StatisticsData> {
        return databaseHelper.getCityDailyIncidence(city, virus)
    }
}
