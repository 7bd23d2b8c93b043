/*
 * Models a link between two cities with base traveller and revenue figures and a mutable lockdown
 * level. Creating one registers it with both cities. Effective revenue, travellers and morale
 * factor are derived from the current level, and only the level is saved, keyed by the two city
 * names.
 */
package de.jaldetro.games.pandemic.model

import de.jaldetro.games.pandemic.model.calculation.calculateCityConnectionMoraleFactor
import de.jaldetro.games.pandemic.model.calculation.calculateCityConnectionRevenue
import de.jaldetro.games.pandemic.model.calculation.calculateCityConnectionTravellers
import de.jaldetro.games.pandemic.persistentModel.PersistentCityConnectionModel

class CityConnection(val city1: City, val city2: City, val travellers: Long, val revenue: Long) {
    var lockdown = CityConnectionLockdownLevel.NONE

    init {
        city1.addConnection(this)
        city2.addConnection(this)
    }

    fun calculateRevenue() = calculateCityConnectionRevenue(lockdown, revenue, travellers)

    fun calculateTravellers() = calculateCityConnectionTravellers(travellers, lockdown.ordinal)

    fun persist(): PersistentCityConnectionModel {
        return PersistentCityConnectionModel(city1.name, city2.name, lockdown.ordinal)
    }

    fun restore(persistentCityConnectionModel: PersistentCityConnectionModel) {
        // Maps the stored ordinal back by position, so reordering the enum breaks saved games, and
        // an out-of-range value throws.
        lockdown = CityConnectionLockdownLevel.values()[persistentCityConnectionModel.lockdown]
    }

    fun getLockdownMoraleFactor() = calculateCityConnectionMoraleFactor(lockdown)
}
