/*
 * Turns one day's infection results for a city into Statistics rows and writes them in one batch
 * through the DatabaseHelper singleton, which must already be created and initialized.
 */
package de.jaldetro.games.pandemic.database

import de.jaldetro.games.pandemic.database.entity.Statistics
import de.jaldetro.games.pandemic.model.Infection
import de.jaldetro.games.pandemic.model.InfectionProgressResult

class StatisticsCollector(val day: Int) {
    /**
     * Each map entry yields five rows, one per StatisticsType, all tagged with this day, the city
     * and the entry's virus index; two entries give ten rows in one addMultipleStatistics call.
     */
    fun addCityStatistics(city: Int, infectionProgressResult: Map<Infection, InfectionProgressResult>) {
        val statistics: MutableList<Statistics> = mutableListOf()

        for (entry in infectionProgressResult) {
            statistics.add(Statistics(day = day, city = city, virus = entry.key.virus.index, type = StatisticsType.INFECTED.ordinal, value = entry.value.knownInfected))
            statistics.add(Statistics(day = day, city = city, virus = entry.key.virus.index, type = StatisticsType.INFECTED_REAL.ordinal, value = entry.value.realInfected))
            statistics.add(Statistics(day = day, city = city, virus = entry.key.virus.index, type = StatisticsType.DEAD.ordinal, value = entry.value.dead))
            statistics.add(Statistics(day = day, city = city, virus = entry.key.virus.index, type = StatisticsType.RECOVERED.ordinal, value = entry.value.healthy))
            // Incidence is read from the city in the key and converted to Long like the other
            // values.
            statistics.add(Statistics(day = day, city = city, virus = entry.key.virus.index, type = StatisticsType.INCIDENCE.ordinal, value = entry.key.city.getIncidenceOfVirus(entry.key.virus).toLong()))
        }

        getDatabaseHelper().addMultipleStatistics(statistics)
        statistics.clear()
    }
}
