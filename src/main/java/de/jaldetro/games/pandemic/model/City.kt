/*
 * Models one city in the pandemic simulation: its population, morale, hygiene, lockdown, mask
 * policy, hospital capacity and one Infection per virus. Daily steps call infectionProgress,
 * adjustMorale and adjustHygieneLevel, which read the infection list to derive infection rates and
 * feed back into the multiplicative factors that slow spread and cut revenue. Cost methods return
 * the per-day money owed for lockdown, masks, quarantine and scientists. visit carries virulent
 * travellers from another City into this one's infections, matched by virus name. persist and
 * restore round-trip the mutable state through PersistentCityModel, rebuilding every Infection
 * from the saved list.
 */
package de.jaldetro.games.pandemic.model

import android.util.Log

import de.jaldetro.games.pandemic.database.StatisticsCollector
import de.jaldetro.games.pandemic.model.calculation.calculateCityMoraleFactor
import de.jaldetro.games.pandemic.model.calculation.calculatePopulationDensityImpact
import de.jaldetro.games.pandemic.persistentModel.PersistentCityModel
import de.jaldetro.games.pandemic.persistentModel.PersistentInfectionModel
import de.jaldetro.games.pandemic.utility.hygieneModifier

import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * The constructor population and morale are only initial values; both become properties with
 * private setters, so outside code changes them through peopleDie, decreaseMorale, adjustMorale or
 * restore.
 */
class City(
    val name: String,
    val displayName: String,
    val index: Int,
    population: Long,
    val populationDensity: Double,
    val hospitalCapacity: Long,
    val revenue: Long,
    val longitude: Double,
    val latitude: Double,
    morale: Double
) {
    /**
     * Starts at 0 and is filled from the constructor parameter in init; peopleDie keeps it from
     * going negative.
     */
    var population: Long = 0
        private set

    var lockdown: CityLockdownLevel = CityLockdownLevel.NONE

    /**
     * adjustMorale keeps this within 0.01 to 1.0, but decreaseMorale and restore can set it to 0.0
     * or any saved value.
     */
    var morale: Double = morale
        private set
    /**
     * Every city starts at the stable level; adjustHygieneLevel drifts it back toward this value.
     */
    var hygieneLevel: Double = GameMagic.STABLE_CITY_HYGIENE_LEVEL
        private set


    /**
     * Holds one Infection per virus, added through addInfection or restore; getInfection looks
     * entries up by virus name.
     */
    private val infectionList: MutableList<Infection> = mutableListOf()
    /**
     * toList returns a copy, so callers can read the infections but cannot add or remove any.
     */
    val infections: List<Infection>
        get() = infectionList.toList()

    /**
     * Empty until the first infectionProgress call, and emptied again by restore;
     * getCurrentDayKnownInfected uses that emptiness to choose its fallback.
     */
    private var lastInfectionProgressResult: Map<Infection, InfectionProgressResult> = mutableMapOf()

    /**
     * Only the first enum constant counts as no lockdown; every later level is a lockdown.
     */
    val isLockdown: Boolean
        get() = lockdown.ordinal > 0

    private val lockdownMoraleFactor: Double
        get() = calculateCityMoraleFactor(lockdown)

    private val connections: MutableList<CityConnection> = mutableListOf()
    /**
     * Product of every connection's lockdown morale factor, so a city with no connections gets
     * 1.0; any product outside 0 to 1 raises a ModelException.
     */
    private val cityConnectionMoraleModifier: Double
        get() {
            var result = 1.0
            connections.forEach {
                result *= it.getLockdownMoraleFactor()
            }
            if (result in 0.0..1.0) {
                return result
            } else {
                throw ModelException("City connection modifier result for $name is not between 0 and 1!")
            }
        }

    var maskPolicy: MaskPolicy = MaskPolicy()
    /**
     * Morale follows whether masks are enforced, while cost follows whether they are purchased
     * (see calculateActualMaskPolicyCost).
     */
    private val maskPolicyMoraleModifier: Double
        get() = if (maskPolicy.maskEnforced) game.generalResearch.getMaskMoraleModifier() else 1.0

    init {
        this.population = population
    }

    /**
     * This method returns the modifier for the spread of the infection.
     * Without a lockdown it is 1.
     */
    fun calculateLockdownModifier(): Double {
        // A higher lockdown level and higher morale both lower the spread modifier; for example
        // ordinal 1 with morale 0.5 gives 0.3 + 0.7 * 0.5 = 0.65, and ordinal 2 with morale 0.5
        // gives 0.3 + 0.4 * 0.5 = 0.5.
        val modifier = if (isLockdown) {
            0.3 + (1.0 - 0.3 * this.lockdown.ordinal) * (1 - morale)
        } else {
            1.0
        }
        if (modifier < 0) throw ModelException("City lockdown modifier cannot be less then zero(0) [${name}]!")
        return modifier
    }

    /**
     * Cost of a lockdown for the full population, charged whether or not a lockdown is active;
     * calculateActualLockdownCost applies that check.
     */
    fun calculateLockdownCost(): Long {
        return (population * GameMagic.LOCKDOWN_COST_PER_DAY_PER_PERSON).roundToLong()
    }

    /**
     * Population divided by the group size is Long division, so a partial group at the end is not
     * charged.
     */
    fun calculateMaskPolicyCost(): Long {
        // Costs per 10,000 human inhabitants.
        return maskCosts * (population / GameMagic.MASK_PEOPLE_GROUP_FOR_CALCULATION)
    }

    /**
     * Zero while masks are unavailable, so the mask policy then costs nothing at any population.
     */
    private val maskCosts: Long
        get() {
            if (game.generalResearch.areMasksAvailable()) {
                return game.generalResearch.getMaskUsagePrice().roundToLong()
            } else {
                return 0
            }
        }

    /**
     * Returns the lockdown costs only if a lockdown is active.
     * (See @City.calculateLockdownCost())
     */
    fun calculateActualLockdownCost(): Long {
        return if (isLockdown) {
            calculateLockdownCost()
        } else {
            0L
        }
    }

    /**
     * Returns the costs, that are accrued by the current mask policy.
     */
    fun calculateActualMaskPolicyCost(): Long {
        return if (maskPolicy.maskPurchased) {
            calculateMaskPolicyCost()
        } else {
            0L
        }
    }

    /**
     * Example: revenue 1000, morale 0.8, population 100,000 and 5,000 in bed gives 1000 * 0.8 *
     * 95,000 / 100,000 = 760.
     */
    fun currentRevenue(): Long {
        // Revenue is impacted by the morale of a city
        // Revenue is impacted by the percentual amount of people working, which is the total population
        // minus the ones at home or in bed who are ill.
        return (revenue * morale * (population - totalNotWorking) / population).roundToLong()
    }

    /**
     * Counts all currently infected, known or not; adjustMorale uses this real count, while
     * hygiene uses the known count.
     */
    private fun calculateSumOfCurrentlyInfected(): Long {
        var sumOfCurrentlyInfected: Long = 0
        for (infection in infectionList) {
            sumOfCurrentlyInfected += infection.calculateSumOfCurrentlyInfected()
        }
        return sumOfCurrentlyInfected
    }

    fun calculateSumOfKnownCurrentlyInfected(): Long {
        var sumOfCurrentlyInfected: Long = 0
        for (infection in infectionList) {
            sumOfCurrentlyInfected += infection.calculateSumOfKnownCurrentlyInfected()
        }
        return sumOfCurrentlyInfected
    }

    fun calculateDeathToll(): Long {
        var sumOfDeath: Long = 0
        for (infection in infectionList) {
            sumOfDeath += infection.deathToll
        }

        return sumOfDeath
    }

    /**
     * The density impact scales a base contact count, and the result is rounded to whole contacts.
     */
    fun getContactsPerPerson(): Long {
        return (calculatePopulationDensityImpact(populationDensity) * GameMagic.BASE_CONTACTS_PER_PERSON).roundToLong()
    }

    fun calculateQuarantineCost(): Long {
        var sumOfQuarantineCost: Long = 0
        for (infection in infectionList) {
            sumOfQuarantineCost += infection.quarantineCost
        }
        return sumOfQuarantineCost
    }

    /**
     * Can go negative if reservations exceed hospitalCapacity, since nothing here clamps it.
     */
    fun calculateFreeHospitalCapacity(): Long {
        return hospitalCapacity - calculateReservedHospitalCapacity()
    }

    /**
     * For more than one virus, there can only be one free hospital capacity for one specific infection
     * in mind, as the current reserved hospital capacity is specific for treatment of active quarantines
     * for just this one infection.
     * @param virusName The name of the virus.
     */
    fun calculateFreeHospitalCapacityForVirus(virusName: String): Long {
        // The virus's own reservation is added back because applyQuarantine replaces it rather
        // than adding to it. Example: capacity 1000 and 600 reserved in total, 200 of them for
        // this virus, gives 400 + 200 = 600 available.
        val reservedHospitalCapacityForThisVirus = getInfection(virusName).assignedQuarantineCapacity
        return calculateFreeHospitalCapacity() + reservedHospitalCapacityForThisVirus
    }

    fun calculateReservedHospitalCapacity(): Long {
        var sumOfReservedHospitalCapacity: Long = 0
        for (infection in infectionList) {
            sumOfReservedHospitalCapacity += infection.assignedQuarantineCapacity
        }
        return sumOfReservedHospitalCapacity
    }

    fun adjustMorale() {
        // The modifiers are kept in locals because the recovery check below needs them to be
        // exactly 1.0.
        val cityConnectionModifier = cityConnectionMoraleModifier
        morale *= cityConnectionModifier

        morale *= lockdownMoraleFactor

        val maskPolicyModifier = maskPolicyMoraleModifier
        morale *= maskPolicyModifier

        // Compared against the threshold twice: once to cut morale, and once to allow recovery.
        val infectionRateForMoraleChange = calculateInfectionRate()
        if (infectionRateForMoraleChange > GameMagic.HIGH_INFECTION_RATE_THRESHOLD) {
            morale *= GameMagic.HIGH_INFECTION_RATE_MORALE_MODIFIER
        }

        // Improve morale if no lockdown rules are active. @TODO check if this needs to be somehow balanced or not.
        // This outcome is so seductive for the player, that it has to be balanced!
        if (!isLockdown && infectionRateForMoraleChange <= GameMagic.HIGH_INFECTION_RATE_THRESHOLD && cityConnectionModifier == 1.0 && maskPolicyModifier == 1.0) {
            // Recovery takes whichever is larger, the multiplied or the added boost, so a very low
            // morale still rises by at least the minimum boost.
            morale = max(morale * GameMagic.MORALE_RECOVERY_MODIFIER, morale + GameMagic.MIN_MORALE_BOOST)
        }

        // The morale from adjustMorale is clamped to 0.01..1.0 so later multiplications can never
        // reach zero.
        morale = min(morale, 1.0)
        morale = max(morale, 0.01)
    }

    fun adjustHygieneLevel() {
        Log.i(TAG, "[adjustHygieneLevel] $name - Hygiene level (1): $hygieneLevel")
        // Step one: a high known infection rate multiplies hygiene by a factor between 0.85 and
        // 1.0.
        val infectionBasicModifier = hygieneLevelIllnessBasedModifier
        hygieneLevel *= infectionBasicModifier

        Log.i(TAG, "[adjustHygieneLevel] $name - Hygiene level (2): $hygieneLevel")

        // The drift step is skipped only when no illness factor applied and the level is already
        // exactly stable, so a stable, uninfected city stays put.
        if (infectionBasicModifier != 1.0 || hygieneLevel != GameMagic.STABLE_CITY_HYGIENE_LEVEL) {
            // Now implement passing the barrier of 0.8 for hygiene level.
            val hygieneModifier = hygieneLevelModifier
            // If the drift step would cross the stable level from either side, the level snaps to
            // that level instead, so drift never overshoots it.
            val hypotheticalNewHygieneLevel = hygieneLevel * hygieneModifier
            if (hygieneLevel < GameMagic.STABLE_CITY_HYGIENE_LEVEL && hypotheticalNewHygieneLevel > GameMagic.STABLE_CITY_HYGIENE_LEVEL) {
                hygieneLevel = GameMagic.STABLE_CITY_HYGIENE_LEVEL
            } else if (hygieneLevel > GameMagic.STABLE_CITY_HYGIENE_LEVEL && hypotheticalNewHygieneLevel < GameMagic.STABLE_CITY_HYGIENE_LEVEL) {
                hygieneLevel = GameMagic.STABLE_CITY_HYGIENE_LEVEL
            } else {
                hygieneLevel *= hygieneModifier
            }
        }

        Log.i(TAG, "[adjustHygieneLevel] $name - Hygiene level (3): $hygieneLevel")

        // Check that the hygiene level value stays in bounds.
        hygieneLevel = min(hygieneLevel, GameMagic.MAX_CITY_HYGIENE_LEVEL)
        // The floor of 0.01 keeps later multiplicative steps able to change the level;
        // deprecateHygieneLevel can still set it to 0.0.
        hygieneLevel = max(hygieneLevel, 0.01)
    }

    /**
     * Downtrend by multiply with "$infectionImpactBarrier", unless the hygiene level is below the barrier.
     */
    private val hygieneLevelModifier: Double
        get() {
            val infectionImpactBarrier = GameMagic.CITY_HYGIENE_LEVEL_DAILY_MODIFIER_DOWN // -0.5%

            // 1. If there is for example Covid-19, the hygiene level decreases.
            if (infectionRateOverBarrier() && hygieneLevelOverBarrier()) {
                // Both this branch and the final else return the downward modifier; only a level
                // below stable gets the upward one.
                return infectionImpactBarrier
            } else if (!hygieneLevelOverBarrier()) {
                // 2. If hygiene level is below barrier, we want to increase it again.
                return GameMagic.CITY_HYGIENE_LEVEL_DAILY_MODIFIER_UP
            } else {
                return infectionImpactBarrier
            }
        }

    /**
     * Returns 1.0 unless the known infection rate is above the 1% barrier and positive, in which
     * case infectionModifierForHygiene supplies the factor.
     */
    private val hygieneLevelIllnessBasedModifier: Double
        get() {
            var modifierBasedOnInfectionRate = 1.0

            if (infectionRateOverBarrier()) {
                val infectionRateDouble = calculateInfectionRateDouble()
                if (infectionRateDouble > 0) {
                    modifierBasedOnInfectionRate = infectionModifierForHygiene(infectionRateDouble)
                }
            }
            if (infectionRateOverBarrier()) {
                return modifierBasedOnInfectionRate
            }
            return 1.0
        }

    /**
     * Uses the known infection rate, so infections not yet detected do not affect hygiene.
     */
    private fun infectionRateOverBarrier(): Boolean {
        return calculateInfectionRateDouble() > INFECTION_RATE_HYGIENE_DECREASE_BARRIER
    }

    private fun hygieneLevelOverBarrier(): Boolean {
        return hygieneLevel >= GameMagic.STABLE_CITY_HYGIENE_LEVEL
    }

    /**
     * This gives the same value as calculateKnownInfectionRate.
     */
    private fun calculateInfectionRateDouble(): Double {
        return calculateSumOfKnownCurrentlyInfected().toDouble() / population
    }

    private fun calculateInfectionRate(): Double {
        return calculateSumOfCurrentlyInfected().toDouble() / population
    }

    fun calculateKnownInfectionRate(): Double {
        return calculateSumOfKnownCurrentlyInfected().toDouble() / population
    }

    /**
     * delayed chooses delayedInfection over internalInfection on the matching Infection; either
     * way, the virus must already have an infection in this city.
     */
    fun infect(virus: Virus, infected: Long, delayed: Boolean) {
        if (delayed) {
            getInfection(virus.name).delayedInfection(infected)
        } else {
            getInfection(virus.name).internalInfection(infected)
        }
    }

    /**
     * The !! throws a NullPointerException when no infection carries that virus name, so callers
     * must only pass viruses already added to this city.
     */
    fun getInfection(infectionName: String): Infection {
        return infectionList.firstOrNull {
            it.virus.name == infectionName
        }!!
    }

    fun infectionProgress() {
        Log.i(TAG, "Infection progress (day ${game.day}) for $name.")

        // Results are keyed by Infection instance; each entry is filled step by step in the loops
        // below.
        val progressResultList = mutableMapOf<Infection, InfectionProgressResult>()
        infectionList.forEach({
            progressResultList[it] = InfectionProgressResult()
        })

        // Deaths are computed for all infections before any growth, so the later steps work from
        // the reduced population.
        infectionList.forEach({
            progressResultList[it]!!.dead = it.progressDeath()
        })
        // Distribute deaths to other infections of this city, so they only have to grow from the remaining population.
        infectionList.forEach({ infection ->
            val deadOfOtherInfections = progressResultList.filterKeys {
                it != infection
            }.values.map {
                it.dead
            }.sum()
            // Each infection receives the deaths summed over all the others. Example: with deaths
            // of 3, 5 and 0, the third infection gets 8 and the first gets 5.
            if (deadOfOtherInfections > 0) {
                infection.distributeDeadOfOtherInfections(deadOfOtherInfections)
            }
        })

        // Growth runs only after every infection has received the others' deaths; healing,
        // finalizing and sanity checks then each run over the whole list in turn.
        infectionList.forEach({
            val infectionRegionProgress = it.progressInfection()

            progressResultList[it]!!.knownInfected = infectionRegionProgress.knownInfected
            progressResultList[it]!!.realInfected = infectionRegionProgress.realInfected
        })
        infectionList.forEach({
            progressResultList[it]!!.healthy = it.progressHealing()
        })

        infectionList.forEach({
            it.finalizeProgress()
        })

        infectionList.forEach({
            it.sanityCheck()
        })

        // Send events to notify the player
        progressResultList.forEach { (infection, result) ->
            if (result.dead != 0L || result.knownInfected != 0L || result.healthy != 0L) {
                // A notification is sent only for infections whose deaths, new known cases or
                // recoveries changed this day.
                val title = String.format(
                    pandemicResourcesManager.INFECTION_EVENT_TITLE,
                    infection.virus.displayName,
                    displayName
                )
                val message = String.format(
                    pandemicResourcesManager.INFECTION_EVENT_MESSAGE,
                    result.dead,
                    result.knownInfected,
                    result.healthy
                )
                game.eventManager.addEvent(
                    Event(
                        EventType.INFECTION,
                        title,
                        message,
                        this,
                        infection.virus,
                        EventPriority.INFECTION
                    )
                )
            }
        }
        // Stored for getCurrentDayKnownInfected and addDayStatistics, which read it until the next
        // call.
        this.lastInfectionProgressResult = progressResultList
    }

    /**
     * Return all known infected of the last simulation day. If there was no simulation so
     * far (thus the map @lastInfectionProgressResult is empty) it returns the current amount
     * of known currently infected in this city.
     */
    fun getCurrentDayKnownInfected(virus: String): Long {
        // Once any day has run, this returns that day's new known cases, or 0 if the infection was
        // absent from the last map, rather than the current total.
        if (lastInfectionProgressResult.isNotEmpty()) {
            val lastInfectionResultForVirus = lastInfectionProgressResult[getInfection(virus)]
            return lastInfectionResultForVirus?.knownInfected ?: 0
        }
        return getInfection(virus).calculateSumOfKnownCurrentlyInfected()
    }

    fun addDayStatistics(collector: StatisticsCollector) {
        // Passes the last day's result map as it stands, so before any simulation day it is empty.
        collector.addCityStatistics(index, lastInfectionProgressResult)
    }

    fun calculateSumOfScientistsAtTreatment(): Int {
        var scientistsAtTreatment = 0
        for (infection in infectionList) {
            scientistsAtTreatment += infection.assignedScientists
        }
        return scientistsAtTreatment
    }

    fun calculateSumOfScientistsAtTreatmentCost(): Long {
        return calculateSumOfScientistsAtTreatment() * GameMagic.TREATMENT_COST_PER_DAY_PER_SCIENTIST
    }

    fun applyQuarantine(virusName: String, quarantineCount: Long) {
        // Includes the virus's own current reservation, so shrinking or keeping a quarantine
        // always succeeds.
        val freeCapacityForVirus = calculateFreeHospitalCapacityForVirus(virusName)
        if (quarantineCount <= freeCapacityForVirus) {
            // A request larger than the free capacity is only logged, and the previous reservation
            // stays in place.
            getInfection(virusName).assignedQuarantineCapacity = quarantineCount
        } else {
            Log.e(
                TAG, "Trying to reserve $quarantineCount beds for $virusName. " +
                        "But only $freeCapacityForVirus beds are available. "
            )
        }
    }

    fun visit(originCity: City, visitorCount: Long) {
        // Lockdown and low morale in the origin city scale the visitor count before any infections
        // are carried over.
        var visitorCountAlteredByPolicies = visitorCount.toDouble()
        if (originCity.isLockdown) {
            visitorCountAlteredByPolicies *= GameMagic.LOCKDOWN_VISITOR_MODIFIER
        }

        // A low morale in the origin city increases the number of travelling people.
        val originCityMorale = originCity.morale
        // Below the threshold, lower origin morale gives a larger squared boost, since
        // originCityMorale is subtracted inside the squared term.
        if (originCityMorale < GameMagic.LOCKDOWN_MORALE_VISITOR_THRESHOLD) {
            val moraleModifier = (GameMagic.LOCKDOWN_VISITOR_BOOST_BASE_VALUE - originCityMorale + 1.0).pow(2.0)

            visitorCountAlteredByPolicies *= GameMagic.LOCKDOWN_VISITOR_BOOST_MULTIPLIER * moraleModifier
        }

        // Each origin infection sends its share of virulent travellers; this city must hold an
        // infection for the same virus name, or getInfection throws.
        for (infection in originCity.infectionList) {
            val virulentPopulationInIncubationTime =
                infection.virulentPopulationInIncubationTime.toDouble()
            // The share of the origin population that is virulent in incubation; multiplying it by
            // visitors gives the expected virulent travellers.
            val virulenceRate: Double =
                virulentPopulationInIncubationTime / originCity.population.toDouble()
            val visitingVirulentPopulation =
                (virulenceRate * visitorCountAlteredByPolicies).roundToLong()
            // Every visiting virulent citizen in incubation time would infect one additional citizen.
            // This way, the dimension of the infections stay roughly the same.
            if (visitingVirulentPopulation > 0) {
                val virusToInfect = getInfection(infection.virus.name)
                virusToInfect.externalInfection(visitingVirulentPopulation)
            }
        }
    }

    fun peopleDie(numberOfDead: Long) {
        val currentPopulation = population
        // Exactly the whole population may die; more than that raises a ModelException and leaves
        // population unchanged.
        if (numberOfDead <= currentPopulation) {
            population = currentPopulation - numberOfDead
        } else {
            throw ModelException("$numberOfDead people died, but only $population are alive in $name!")
        }
    }

    fun applyDisinfectant() {
        val disinfectCosts = calculateDisinfectCosts()
        // Runs only when disinfecting costs something, which happens only for a hygiene level
        // below 1.0, and the player can afford it; otherwise nothing changes.
        if (disinfectCosts > 0 && disinfectCosts <= game.player.money) {
            hygieneLevel += GameMagic.CITY_HYGIENE_IMPROVEMENT_STEP
            hygieneLevel = min(hygieneLevel, GameMagic.MAX_CITY_HYGIENE_LEVEL)
            game.player.applyDisinfectant(disinfectCosts)
        }
    }

    fun getHygieneInfectionModifierFactor(): Double {
        // The hygiene level is passed as a percentage, and the result is scaled back by 100.
        return hygieneModifier(hygieneLevel * 100) / 100
    }

    private fun infectionModifierForHygiene(infectionLevel: Double): Double {
        // Example: a 10% rate gives 1 - (0.01 + 0.01) * 0.995 = 0.9801; a 50% rate gives 0.7413,
        // which is clamped up to 0.85.
        return max(min(1 - ((infectionLevel.pow(2) + 0.01) * 0.995), 1.0), 0.85)
    }

    fun deprecateHygieneLevel(decreaseValue: Double): Double {
        // Returns the amount actually removed. Example: hygiene 0.3 with decrease 0.5 sets it to
        // 0.0 and returns 0.3.
        if (hygieneLevel > decreaseValue) {
            hygieneLevel -= decreaseValue
        } else {
            val returningAmount = hygieneLevel
            hygieneLevel = 0.0
            return returningAmount
        }
        return decreaseValue
    }

    fun decreaseMorale(moraleDecreaseValue: Double): Double {
        // Like deprecateHygieneLevel, this returns the morale actually removed, which is the full
        // morale when it would drop to or below zero.
        if (morale > moraleDecreaseValue) {
            morale -= moraleDecreaseValue
        } else {
            val returningAmount = morale
            morale = 0.0
            return returningAmount
        }
        return moraleDecreaseValue
    }

    /**
     * How many cases per 100,000 residents in the last 7 days?
     */
    fun getIncidence(): Int {
        // Example: 350 known cases over 7 days in a population of 1,000,000 gives 350 / 1,000,000
        // * 100,000 = 35.
        return ((calculateSumOfKnownCurrentlyInfectedInLast7Days().toDouble() / population) * 100000).roundToInt()
    }

    /**
     * How many cases per 100,000 residents in the last 7 days?
     */
    fun getIncidenceOfVirus(virus: Virus): Int {
        return ((calculateSumOfKnownCurrentlyInfectedInLast7DaysForVirus(virus).toDouble() / population) * 100000)
            .roundToInt()
    }

    private fun calculateSumOfKnownCurrentlyInfectedInLast7Days(): Long {
        var sumOfCurrentlyInfected: Long = 0
        for (infection in infectionList) {
            sumOfCurrentlyInfected += infection.calculateSumOfKnownInfectedInLast7Days()
        }
        return sumOfCurrentlyInfected
    }

    private fun calculateSumOfKnownCurrentlyInfectedInLast7DaysForVirus(virus: Virus): Long {
        // Matches by Virus equality and returns 0 when absent, unlike getInfection, which matches
        // by name and throws.
        val infection = infectionList.firstOrNull {
            it.virus == virus
        }
        if (infection != null) {
            return infection.calculateSumOfKnownInfectedInLast7Days()
        }
        return 0
    }

    fun persist(): PersistentCityModel {
        // The lockdown is stored by ordinal; restore indexes the enum values with it, so
        // reordering CityLockdownLevel changes what saved games mean.
        val persistedInfections: List<PersistentInfectionModel> = infectionList.map {
            it.persist()
        }
        return PersistentCityModel(
            name = name,
            population = population,
            morale = morale,
            lockdown = lockdown.ordinal,
            infections = persistedInfections,
            maskPolicy = maskPolicy.persist(),
            hygieneLevel = hygieneLevel
        )
    }

    fun restore(persistentCity: PersistentCityModel) {
        population = persistentCity.population
        morale = persistentCity.morale
        // An ordinal outside the enum's range makes the array index throw.
        lockdown = CityLockdownLevel.values()[persistentCity.lockdown]

        infectionList.clear()
        // The last day's results belong to the infections just dropped.
        lastInfectionProgressResult = mutableMapOf()

        persistentCity.infections.forEach { persistentInfection ->
            val virus = game.getVirus(persistentInfection.virus)
            // Fresh Infection objects replace the old ones, so any map keyed by the earlier
            // instances no longer matches.
            val infection = Infection(this, virus)
            infection.restore(persistentInfection)
            infectionList.add(infection)
        }

        maskPolicy.restore(persistentCity.maskPolicy)
        // A save without a hygiene level restores the stable level.
        this.hygieneLevel = persistentCity.hygieneLevel ?: GameMagic.STABLE_CITY_HYGIENE_LEVEL
    }

    /**
     * Sum up the population in bed of all infections in this city and return this number.
     */
    private val totalNotWorking: Long
        get() {
            var totalNotWorking = 0L
            // Sums people in bed across all infections; currentRevenue subtracts it from the
            // working population.
            infectionList.forEach {
                totalNotWorking += it.virulentPopulationInBed
            }
            return totalNotWorking
        }

    fun calculateDisinfectCosts(): Long {
        // Example: a population of 2,000,000 costs 2,000,000 * 0.001 = 2,000 while hygiene is
        // below 1.0, and nothing once it reaches 1.0.
        if (hygieneLevel < 1.0) {
            return (population * DISINFECTANT_COSTS_FACTOR).roundToLong()
        }
        return 0L
    }

    fun checkLockdown() {
    }

    fun addInfection(virus: Virus) {
        // No check for an existing infection of the same virus is made here, and getInfection
        // returns the first match by name.
        this.infectionList.add(
            Infection(
                this,
                virus
            )
        )
    }

    fun addConnection(connection: CityConnection) {
        connections.add(connection)
    }

    companion object {
        const val TAG = "City"
        private const val DISINFECTANT_COSTS_FACTOR = 0.001
        private const val INFECTION_RATE_HYGIENE_DECREASE_BARRIER = 0.01
    }
}
