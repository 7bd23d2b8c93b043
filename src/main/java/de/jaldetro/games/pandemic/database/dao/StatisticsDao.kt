/*
 * Declares storage operations for Statistics rows: adding one or several, deleting, reading daily
 * series by city or overall for a virus and type, and working with the last day.
 */
package de.jaldetro.games.pandemic.database.dao

import de.jaldetro.games.pandemic.database.StatisticsData
import de.jaldetro.games.pandemic.database.entity.Statistics

@Suppress("TooManyFunctions")
interface StatisticsDao {
    fun add(vararg statistics: Statistics)

    /**
     * Adds each row with its own call to add, in list order, so an empty list adds nothing.
     */
    fun addMultiple(statistics: List<Statistics>) {
        statistics.forEach { add(it) }
    }

    fun delete(statistics: Statistics)

    fun getCityDailyStatistics(city: Int, virus: Int, type: Int): List<StatisticsData>

    fun getLastDay(): Int

    fun getGeneralDailyStatistics(virus: Int, type: Int): List<StatisticsData>

    fun syncDatabaseToDay(day: Int)
}
