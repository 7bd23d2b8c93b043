package de.jaldetro.games.pandemic.model.calculation

import de.jaldetro.games.pandemic.model.CityConnectionLockdownLevel
import de.jaldetro.games.pandemic.model.CityLockdownLevel
import de.jaldetro.games.pandemic.model.ModelException
import kotlin.math.pow

/**
 * For an ordinal k above 0, keeps (k + 1) / 5^k of the travellers, multiplying before the integer
 * division. 1000 travellers give 400, 120 and 32 for k = 1, 2 and 3. Negative travellers fail the
 * check below.
 */
fun calculateCityConnectionTravellers(travellers: Long, lockdownOrdinal: Int): Long {
    val connectionLineTravellersInLine = when {
        lockdownOrdinal > 0 -> (lockdownOrdinal + 1) * travellers / 5.0.pow(lockdownOrdinal).toLong()
        else -> travellers
    }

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
        // Revenue shrinks by the same share as travellers. travellers must be nonzero here, or the
        // division throws.
        CityConnectionLockdownLevel.REDUCE -> revenue * calculateCityConnectionTravellers(travellers, lockdown.ordinal) / travellers
        CityConnectionLockdownLevel.RESTRICT -> revenue * calculateCityConnectionTravellers(travellers, lockdown.ordinal) / travellers
        CityConnectionLockdownLevel.LOCKDOWN -> 0L
    }

/**
 * Stricter levels give smaller factors, and no lockdown gives 1.0.
 */
fun calculateCityConnectionMoraleFactor(lockdown: CityConnectionLockdownLevel) =
    when (lockdown) {
        CityConnectionLockdownLevel.NONE -> 1.0
        CityConnectionLockdownLevel.REDUCE -> .998
        CityConnectionLockdownLevel.RESTRICT -> .995
        CityConnectionLockdownLevel.LOCKDOWN -> .993
    }

fun calculateCityMoraleFactor(lockdownLevel: CityLockdownLevel) =
    when (lockdownLevel) {
        CityLockdownLevel.NONE -> 1.0
        CityLockdownLevel.PREPARE -> .995
        CityLockdownLevel.REDUCE -> .99
        CityLockdownLevel.RESTRICT -> .985
        CityLockdownLevel.LOCKDOWN -> .98
    }
