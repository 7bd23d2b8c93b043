package de.jaldetro.games.pandemic.model.calculation

import de.jaldetro.games.pandemic.model.ModelException
import de.jaldetro.games.pandemic.model.QuarantineStatus
import de.jaldetro.games.pandemic.utility.calculateGeometricSum
import de.jaldetro.games.pandemic.utility.doubleEquals
import kotlin.math.log
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.math.truncate

/**
 * Splits today's dead over the per-day infected counts in proportion to each day's size, carrying
 * fractional dead forward so only whole people are removed. infected must not be empty. Example: 2
 * dead over [3, 3, 4] gives quota 0.2; day 0 owes 0.6 and loses nobody, day 1 owes 0.6 + 0.6 = 1.2
 * and loses one, and the last day takes the remaining one.
 */
fun distributeDeadOverInfected(deadPeopleToday: Long, totalInfected: Long, infected: MutableList<Long>) {
    var leftDeadPeopleToday: Long = deadPeopleToday
    val quota: Double = deadPeopleToday.toDouble() / totalInfected.toDouble()

    var deadRatioOverheadFromDays: Double = 0.0

    // The last day is left out here because it takes whatever remains after the loop.
    for (it: Int in 0..infected.size - 2) {
        val infectedOfDay: Long = infected[it]
        val deadQuotaRatioOfDay: Double = infectedOfDay * quota
        val deadQuotaOfDay: Long = truncate(deadQuotaRatioOfDay).toLong()
        val deadOfDay: Double = deadRatioOverheadFromDays + (deadQuotaRatioOfDay - deadQuotaOfDay)

        val additionalDeadOfDay: Long = truncate(deadOfDay).toLong()
        val deadOfDayInteger: Long = deadQuotaOfDay + additionalDeadOfDay
        val deadOverheadOfDay: Long =
            distributeDeadOfTheDay(it, deadOfDayInteger, infectedOfDay, infected)

        // Dead that found nobody to take them are added back to the carry, so later days absorb
        // them.
        deadRatioOverheadFromDays = deadOfDay - additionalDeadOfDay + deadOverheadOfDay
        leftDeadPeopleToday = leftDeadPeopleToday - (deadOfDayInteger - deadOverheadOfDay)
        if (leftDeadPeopleToday == 0L)
            break
    }

    // Dead that fit neither on the last day nor on the days below it raise an error.
    val leftDead: Long =
        distributeDeadOfTheDay(infected.size - 1, leftDeadPeopleToday, infected[infected.size - 1], infected)
    if (leftDead != 0L)
        throw ModelException("$leftDeadPeopleToday left to distribute???")

    return
}

/**
 * Removes deadOfDayInteger from day it. Any excess empties that day and moves to lower indices.
 * Returns the dead that still found no place.
 */
private fun distributeDeadOfTheDay(
    it: Int,
    deadOfDayInteger: Long,
    infectedOfDay: Long,
    infected: MutableList<Long>
): Long {
    var deadOverheadOfDay: Long = 0
    if (deadOfDayInteger > infectedOfDay) {
        // put the remaining dead onto the less longer infected days
        infected[it] = 0L
        val deadOverhead: Long = deadOfDayInteger - infectedOfDay

        deadOverheadOfDay = distributeDeadOverheadOfLessLongerInfected(it, deadOverhead, infected)
    } else {
        infected[it] = infected[it] - deadOfDayInteger
    }
    return deadOverheadOfDay
}

/**
 * Takes deadOverhead from the days below currentDay, nearest first, emptying each one until the
 * rest fits. Returns the part left over, which is the whole amount when currentDay is 0.
 */
fun distributeDeadOverheadOfLessLongerInfected(currentDay: Int, deadOverhead: Long, infected: MutableList<Long>): Long {
    var deadOverhead: Long = deadOverhead
    for (it: Int in currentDay - 1 downTo 0) {
        val infectedOfDay = infected[it]
        if (deadOverhead <= infectedOfDay) {
            infected[it] = infected[it] - deadOverhead
            deadOverhead = 0L
            break
        }

        infected[it] = 0L
        deadOverhead -= infectedOfDay
    }
    return deadOverhead
}

/**
 * Heals treatmentFactor of every day from startDay on, carrying fractions forward as the dead
 * distribution does, and returns the total healed. Example: factor 0.5 on [3, 3] heals 1, then 2,
 * leaving [2, 1].
 */
fun calculateHealedByTreatmentForEachDay(startDay: Int, treatmentFactor: Double, infected: MutableList<Long>): Long {
    val totalDays = infected.size

    var healedByDaysOverhead = 0.0
    var infectedToHealBefore: Long = 0

    for (it in startDay until totalDays) {
        val infectedOfDay = infected[it]

        val healedOfDay = infectedOfDay * treatmentFactor

        val healedInteger = truncate(healedOfDay).toLong()
        val healedOfDayInfectedMore0 = healedByDaysOverhead + (healedOfDay - healedInteger)

        val additionalHealed = truncate(healedOfDayInfectedMore0).toLong()
        var infectedToHealToday = healedInteger + additionalHealed
        healedByDaysOverhead = healedOfDayInfectedMore0 - additionalHealed

        // A day cannot lose more people than it has, so the excess moves into the carry for the
        // next day.
        if (infectedToHealToday > infectedOfDay) {
            val rest = infectedToHealToday - infectedOfDay

            infectedToHealToday -= rest
            healedByDaysOverhead += rest
        }

        infected[it] = infected[it] - infectedToHealToday
        infectedToHealBefore += infectedToHealToday
    }

    return infectedToHealBefore
}

/**
 * Capacity goes first to people in incubation time, but only when they can be detected there, and
 * the rest goes to people in bed. Zero or negative capacity quarantines nobody. Example: capacity
 * 10 with 6 in incubation and 8 in bed quarantines 6 and 4, leaving 4 in bed free.
 */
fun calculateQuarantineStatus(virulentPopulationInIncubationTime: Long, virulentPopulationInBed: Long, assignedQuarantineCapacity: Long, detectInIncubationTime: Boolean) =
    QuarantineStatus().apply {
        if (assignedQuarantineCapacity > 0) {
            if (detectInIncubationTime) {
                if (assignedQuarantineCapacity >= virulentPopulationInIncubationTime) {
                    freeInIncubationTime = 0
                    quarantinedInIncubationTime = virulentPopulationInIncubationTime
                } else {
                    freeInIncubationTime = virulentPopulationInIncubationTime - assignedQuarantineCapacity
                    quarantinedInIncubationTime = assignedQuarantineCapacity
                }
            } else {
                freeInIncubationTime = virulentPopulationInIncubationTime
                quarantinedInIncubationTime = 0
            }

            val capacityRest = assignedQuarantineCapacity - quarantinedInIncubationTime
            if (capacityRest > 0) {
                if (capacityRest >= virulentPopulationInBed) {
                    freeInBed = 0
                    quarantinedInBed = virulentPopulationInBed
                } else {
                    freeInBed = virulentPopulationInBed - capacityRest
                    quarantinedInBed = capacityRest
                }
            } else {
                freeInBed = virulentPopulationInBed
                quarantinedInBed = 0
            }
        } else {
            freeInIncubationTime = virulentPopulationInIncubationTime
            quarantinedInIncubationTime = 0
            freeInBed = virulentPopulationInBed
            quarantinedInBed = 0
        }
    }

/**
 * Calculate the newly infected people based on the amount of virulent people, the share of infectable
 * people in the population and the amount of average contacts made per virulent person.
 *
 * Each further virulent person infects a little less, as the share of infectable people shrinks with
 * every infection; this is summed up as a geometric series.
 *
 * @param virulenceLevel Virulence of the virus [.0 - 1.0]
 * @param virulentCount Amount of virulent people
 * @param contactsPerVirulent Amount of average contacts per virulent person with another person
 * @param infectableCount Amount of healthy people
 * @param population Total population
 * @param maskProtectionFactor Factor applied for the protection by masks
 * @param hygieneFactor Factor applied for the hygiene measures
 *
 * @return the amount of new infected people, at most [infectableCount]
 */
fun calculateInfected(
    virulenceLevel: Double,
    virulentCount: Long,
    contactsPerVirulent: Double,
    infectableCount: Long,
    population: Long,
    maskProtectionFactor: Double,
    hygieneFactor: Double
): Long {
    if (contactsPerVirulent < 0) throw ModelException("Negative contacts per virulent!")
    if (infectableCount < 0) throw ModelException("Negative infectable count!")
    if (population < 0) throw ModelException("Negative population!")

    // Population must be positive; zero passes the checks above but makes this quota not finite.
    val infectableQuota: Double = infectableCount.toDouble() / population.toDouble()

    val contactsPerDayFactor: Double = 1.0 - contactsPerVirulent * infectableQuota * virulenceLevel / population

    // With a factor of about 1 (few contacts, or a very large population) the geometric sum is
    // its limit, one term per virulent person.
    val infectionRateDaysSum: Double = if (!doubleEquals(contactsPerDayFactor, 1.0, 0.000000001)) {
        calculateGeometricSum(contactsPerDayFactor, (virulentCount - 1).toInt())
    } else {
        virulentCount.toDouble()
    }

    return min(
        (infectionRateDaysSum * contactsPerVirulent * maskProtectionFactor * hygieneFactor * virulenceLevel * infectableQuota).roundToLong(),
        infectableCount
    )
        .also { if (it < 0L) throw ModelException("Negative amount of infected!") }
}

// Logarithmic impact: 1.0 up to a density of 1000, 2.0 at a density of 22000
fun calculatePopulationDensityImpact(populationDensity: Double): Double {
    // This equals 1 + log10(density / 1000) / log10(22), so a density of 2200 gives about 1.26. A
    // density of zero gives negative infinity here and ends at 1.0.
    val d = log(populationDensity * 10.0, 10.0) - 4.0
    val e = log(220000.0, 10.0) - 4.0

    return Math.max(d / e + 1.0, 1.0)
}
