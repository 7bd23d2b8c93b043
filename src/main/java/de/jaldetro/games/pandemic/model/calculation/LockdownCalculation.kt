/*
 * Turns lockdown levels into travel, revenue and morale values for cities and their connections.
 * Revenue reuses the traveller reduction, scaling revenue by the share of travellers left, while
 * the morale functions map each level to a GameMagic constant.
 */
package de.jaldetro.games.pandemic.model.calculation

import de.jaldetro.games.pandemic.model.CityConnectionLockdownLevel
import de.jaldetro.games.pandemic.model.CityLockdownLevel
import de.jaldetro.games.pandemic.model.GameMagic
import de.jaldetro.games.pandemic.model.ModelException
import kotlin.math.pow

/**
 * For an ordinal above zero the result is travellers times (ordinal + 1), divided by the base
 * power raised to the ordinal and truncated to Long; multiplying first keeps integer precision.
 */
fun calculateCityConnectionTravellers(travellers: Long, lockdownOrdinal: Int): Long {
    val connectionLineTravellersInLine = when {
        lockdownOrdinal > 0 -> (lockdownOrdinal + 1) * travellers / GameMagic.CITY_CONNECTION_LOCKDOWN_TRAVELLERS_BASE_POWER.pow(lockdownOrdinal).toLong()
        else -> travellers
    }

    // The result must stay within zero and the input travellers; a base power too small for the
    // ordinal would break this.
    if (0 > connectionLineTravellersInLine || travellers < connectionLineTravellersInLine)
        throw ModelException("Connection line travellers value is wrong!")

    return connectionLineTravellersInLine
}

fun calculateCityConnectionRevenue(
    lockdown: CityConnectionLockdownLevel,
    revenue: Long,
    travellers: Long
) =
    when (lockdown) {
        CityConnectionLockdownLevel.NONE -> revenue
        // Travellers must be non-zero here, because Long division by zero throws.
        CityConnectionLockdownLevel.REDUCE -> revenue * calculateCityConnectionTravellers(travellers, lockdown.ordinal) / travellers
        CityConnectionLockdownLevel.RESTRICT -> revenue * calculateCityConnectionTravellers(travellers, lockdown.ordinal) / travellers
        // A full lockdown earns nothing, whatever the travellers.
        CityConnectionLockdownLevel.LOCKDOWN -> 0L
    }

fun calculateCityConnectionMoraleFactor(lockdown: CityConnectionLockdownLevel) =
    when (lockdown) {
        CityConnectionLockdownLevel.NONE -> GameMagic.CITY_CONNECTION_LOCKDOWN_LEVEL_NONE_MORALE_MODIFIER
        CityConnectionLockdownLevel.REDUCE -> GameMagic.CITY_CONNECTION_LOCKDOWN_LEVEL_REDUCE_MORALE_MODIFIER
        CityConnectionLockdownLevel.RESTRICT -> GameMagic.CITY_CONNECTION_LOCKDOWN_LEVEL_RESTRICT_MORALE_MODIFIER
        CityConnectionLockdownLevel.LOCKDOWN -> GameMagic.CITY_CONNECTION_LOCKDOWN_LEVEL_LOCKDOWN_MORALE_MODIFIER
    }

fun calculateCityMoraleFactor(lockdownLevel: CityLockdownLevel) =
    when (lockdownLevel) {
        CityLockdownLevel.NONE -> GameMagic.LOCKDOWN_MORALE_MODIFIER_NONE
        CityLockdownLevel.PREPARE -> GameMagic.LOCKDOWN_MORALE_MODIFIER_PREPARE
        CityLockdownLevel.REDUCE -> GameMagic.LOCKDOWN_MORALE_MODIFIER_REDUCE
        CityLockdownLevel.RESTRICT -> GameMagic.LOCKDOWN_MORALE_MODIFIER_RESTRICT
        CityLockdownLevel.LOCKDOWN -> GameMagic.LOCKDOWN_MORALE_MODIFIER_LOCKDOWN
    }
