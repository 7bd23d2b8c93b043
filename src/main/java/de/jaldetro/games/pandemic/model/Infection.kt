package de.jaldetro.games.pandemic.model

import android.util.Log
import de.jaldetro.games.pandemic.model.calculation.calculateHealedByTreatmentForEachDay
import de.jaldetro.games.pandemic.model.calculation.calculateInfected
import de.jaldetro.games.pandemic.model.calculation.calculateQuarantineStatus
import de.jaldetro.games.pandemic.model.calculation.distributeDeadOverInfected
import de.jaldetro.games.pandemic.persistentModel.PersistentInfectionModel
import de.jaldetro.games.pandemic.utility.rng
import kotlin.math.max

/**
 * models the infection of a population by a virus
 */
class Infection(val city: City, val virus: Virus) {

    companion object {
        /**
         * tag for logging
         */
        const val TAG = "Infection"
    }

    /* persistent fields */

    /**
     * number of people that died in this city
     */
    var deathToll: Long = 0
        private set

    /**
     * number of people that have been immunized (i.e. vaccinated)
     */
    var vaccinated: Long = 0
        private set

    /**
     * number of people that have developed immunities (i.e. healed)
     */
    var resistant: Long = 0
        private set

    /**
     * a list of newly infected people for each day
     * index 0: people who got sick this day and have not shown symptoms yet
     *          index n: people who got sick n days ago
     *                   until they die or recover
     */
    private var infected: MutableList<Long> = mutableListOf()

    /**
     * number of people from other regions with a virulent form of the virus who are in contact with the population in this city
     */
    private var virulentTravellers: Long = 0

    /**
     * number of currently assigned scientists
     */
    var assignedScientists: Int = 0

    /**
     * number of quarantine beds that are made available
     */
    var assignedQuarantineCapacity: Long = 0

    /* constructor */
    init {
        this.virus.addInfection(this)
        // Seeds today's cohort so that index 0 exists before the first daily step. Without it,
        // internalInfection and delayedInfection would fail on an empty list.
        this.infected.add(0)
    }

    /* public functions */
    fun calculateSumOfCurrentlyInfected(): Long {
        return infected.sum()
    }

    /**
     * calculates the sum of all people which have been infected in the last 7 days
     */
    private fun calculateSumOfInfectedInLast7Days(): Long {
        var sum: Long = 0
        // Cohorts 0 to 6 are the seven most recent days. Stops early when fewer days exist.
        for (i in 0..6) {
            if (infected.size > i) {
                sum += infected[i]
            } else {
                break
            }
        }
        return sum
    }

    /**
     * calculates the number of known currently infected, depends on research on incubation detection level
     * (either infected in incubation time or infected with symptoms)
     */
    fun calculateSumOfKnownCurrentlyInfected(): Long {
        return if (virus.research.detectInIncubationTime()) {
            calculateSumOfCurrentlyInfected()
        } else {
            calculateSumOfInfectedWithSymptoms()
        }
    }

    /**
     * calculate number of new known infected in last 7 days, depends on research on incubation detection level
     * (either infected in incubation time or infected with symptoms)
     */
    fun calculateSumOfKnownInfectedInLast7Days(): Long {
        return if (virus.research.detectInIncubationTime()) {
            calculateSumOfInfectedInLast7Days()
        } else {
            calculateSumOfInfectedWithSymptomsInLast7Days()
        }
    }

    /**
     * number of people who can be infected or vaccinated
     */
    val infectableCount: Long
        get() {
            val count = (city.population - immuneCount)
            // Never negative, even when immuneCount exceeds the population.
            return if (count <= 0) {
                0
            } else {
                count
            }
        }

    /**
     * cost of quarantined people
     */
    val quarantineCost: Long
        get() {
            // Two per quarantined person. For example, 300 quarantined cost 600.
            return quarantined * GameMagic.QUARANTINE_COST_PER_PERSON_PER_DAY
        }

    /**
     * number of people who are quarantined
     */
    val quarantined: Long
        get() {
            val quarantineStatus = calculateQuarantineStatus()
            return quarantineStatus.quarantinedInBed + quarantineStatus.quarantinedInIncubationTime
        }

    /**
     * number of currently virulent infected people that already show symptoms
     */
    val virulentPopulationInBed: Long
        get() {
            var virulentBedInfected: Long = 0
            // Symptomatic cohorts that are still virulent. Empty when virulence ends before
            // incubation does.
            for (i in virus.incubationTime until minOf(virus.virulenceStartInDays + virus.virulenceDurationInDays, infected.size)) {
                virulentBedInfected += infected[i]
            }
            return virulentBedInfected
        }

    /**
     * number of currently virulent infected people that do not show symptoms yet
     */
    val virulentPopulationInIncubationTime: Long
        get() {
            var virulentIncubationInfected: Long = 0
            // Cohorts that are virulent but still incubating. Empty when virulence starts at or
            // after incubationTime.
            for (i in virus.virulenceStartInDays until minOf(virus.incubationTime, infected.size)) {
                virulentIncubationInfected += infected[i]
            }
            return virulentIncubationInfected
        }

    /**
     * total number of contagious citizens (can be in bed if symptoms are not detectable)
     */
    val contagious: Long
        get() {
            return if (virus.research.detectInIncubationTime()) {
                totalLocalVirulent
            } else {
                calculateSumOfKnownCurrentlyInfected()
            }
        }

    /**
     * vaccinates the specified number of people in this city (limited to infectable people)
     */
    fun vaccinate(vaccinationCount: Long) {
        // Without an available vaccine, nobody is vaccinated and only an error is logged.
        if (virus.research.vaccinationAvailable()) {
            if (vaccinationCount > infectableCount) {
                Log.e(TAG, "$vaccinationCount people get vaccinated, but only $infectableCount need vaccine for ${virus.name} in ${city.name}!")
            }
            // Vaccinations beyond the infectable count are dropped after logging.
            val vaccinated = minOf(vaccinationCount, infectableCount)
            this.vaccinated += vaccinated
        } else {
            Log.e(TAG, "Vaccine for ${virus.name} is not available!")
        }
    }

    /**
     * infects the given number of people in this city,
     * infections from outside are provided by [externalInfection]
     */
    fun internalInfection(infectedCount: Long) {
        this.infected[0] += infectedCount
    }

    /**
     * infects the given number of people in this city and then progresses the infection
     * for the incubation time (as described in [Virus.incubationTime]) plus one day
     */
    fun delayedInfection(infectedCount: Long) {
        this.infected[0] += infectedCount
        // The inclusive range runs incubationTime + 1 steps. With incubationTime 5 there are 6
        // steps, so the seeded cohort ends at index 6, past incubation and showing symptoms.
        for (i in 0..virus.incubationTime) {
            calculateInfectedPeople()
        }
    }

    /**
     * adds the given number of virulent people from outside this city
     * this simulates travel of people from other cities into this one
     */
    fun externalInfection(virulentCount: Long) {
        this.virulentTravellers += virulentCount
    }

    /**
     * kills a fraction of all currently infected people
     * results are added to the death toll
     * @return the number of people killed
     */
    fun progressDeath(): Long {
        return calculateDeadPeople()
    }

    /**
     * distributes a new number of dead people across all sick, quarantined as well as recovered
     */
    fun distributeDeadOfOtherInfections(dead: Long) {
        val infectedPeople = calculateSumOfCurrentlyInfected()
        // With nobody infected or immune, no group here can absorb deaths, so nothing changes.
        if (infectedPeople <= 0 && resistant <= 0 && vaccinated <= 0) {
            return // no infected or immune people
        }

        val saved = city.population - infectedPeople - resistant - vaccinated
        val infectedPct = infectedPeople.toDouble() / city.population
        val immunePct = resistant.toDouble() / city.population
        val vaccinatedPct = vaccinated.toDouble() / city.population
        val savedPct = max(0.0, 1- infectedPct - immunePct - vaccinatedPct)

        // Each share is truncated. deadForSaved is only the leftover lost by truncation. For
        // example, with dead = 10 and shares 3.4, 2.3, 1.2 and 3.1, the truncated parts sum to 9,
        // so deadForSaved = 1.
        var deadForInfected = (infectedPct * dead).toLong()
        var deadForImmune = (immunePct * dead).toLong()
        var deadForVaccinated =(vaccinatedPct * dead).toLong()
        val deadForSaved = dead - deadForInfected - deadForImmune - deadForVaccinated - (savedPct * dead).toLong()

        // redistribute the deadForSaved that exceed the saved people
        if (deadForSaved > saved && deadForSaved > 0) {
            val infectedLeft = infectedPeople - deadForInfected
            if (infectedLeft >= deadForSaved) {
                deadForInfected += deadForSaved
            } else {
                val deadForSavedLeft = deadForSaved - infectedLeft
                deadForInfected += infectedLeft
                val immuneLeft = resistant - deadForImmune
                if (immuneLeft >= deadForSavedLeft) {
                    deadForImmune += deadForSavedLeft
                } else {
                    val restLeft = deadForSavedLeft - immuneLeft
                    deadForImmune += immuneLeft
                    val vaccinatedLeft = vaccinated - deadForVaccinated
                    if (vaccinatedLeft >= restLeft) {
                        deadForVaccinated += restLeft
                    }
                }
            }
        }

        // distribute dead people
        resistant -= deadForImmune
        vaccinated -= deadForVaccinated

        distributeDeadOverInfected(deadForInfected, infectedPeople, infected)
    }

    /**
     * progresses infection counts, should be performed as second step
     * @return the number of infected for each population category
     */
    fun progressInfection(): InfectionResult {
        val infectedPeople = calculateInfectedPeople()
        // Both counts start as today's new infections; the known count is lowered below when
        // incubation cannot be detected.
        val infectionResult = InfectionResult(infectedPeople, infectedPeople)

        // without detection in incubation time only people showing symptoms for the first time are known
        if (!virus.research.detectInIncubationTime()) {
            // Without early detection, only the cohort at exactly incubationTime is newly known,
            // because it shows symptoms today. A list that is too short means nobody has reached
            // that day yet.
            infectionResult.knownInfected = if (infected.size > virus.incubationTime) {
                infected[virus.incubationTime]
            } else {
                0
            }
        }

        return infectionResult
    }

    /**
     * progresses healing, should be performed as last step
     * healing can be changed by researching treatments
     * @return the number of people healed
     */
    fun progressHealing(): Long {
        return calculateHealedPeople()
    }

    /**
     * called to finalize the current progression of the infection of this population
     * updates values that should only be taken into account for one day (like external infections)
     */
    fun finalizeProgress() {
        // Travellers count for one day only, so external infections must be added again before
        // each progression.
        virulentTravellers = 0
    }

    /**
     * calculates the total number of currently virulently infected people
     */
    private val totalVirulent: Long
        get() = virulentTravellers + totalLocalVirulent

    /**
     * calculates the total number of currently locally virulently infected people (without travellers)
     */
    private val totalLocalVirulent: Long
        get() = virulentPopulationInIncubationTime + virulentPopulationInBed

    /* private functions */

    /**
     * calculates the sum of symptom-displaying
     */
    private fun calculateSumOfInfectedWithSymptoms(): Long {
        var sum: Long = 0
        val symptomsDisplayed = virus.incubationTime //symptoms-displaying start after the incubation time
        for (i in symptomsDisplayed until infected.size) {
            sum += infected[i]
        }
        return sum
    }

    /**
     * calculates the sum of all people which have displayed symptoms in the last 7 days
     */
    private fun calculateSumOfInfectedWithSymptomsInLast7Days(): Long {
        var sum: Long = 0
        // Symptoms show from index incubationTime on, so the last 7 days are the 7 cohorts from there.
        for (i in virus.incubationTime until virus.incubationTime + 7) {
            if (infected.size > i) {
                sum += infected[i]
            } else {
                break
            }
        }
        return sum
    }

    /**
     * calculates the number of new dead people in this city each day with some randomness
     * results are added to death toll
     * @return number of new dead people each day
     */
    private fun calculateDeadPeople(): Long {
        val infectedPeople = calculateSumOfCurrentlyInfected()
        // Capped at the infected count, so the distribution never removes more people than exist
        // in the cohorts.
        val dead = minOf((infectedPeople * virus.deadliness * rng(Globals.RNG_PERCENT)).toLong(), infectedPeople)
        if (dead > 0) {
            distributeDeadOverInfected(dead, infectedPeople, infected)
            deathToll += dead
            city.peopleDie(dead)
        }
        return dead
    }

    private fun calculateQuarantineStatus(): QuarantineStatus {
        // Includes travellers' absence: quarantine covers only local virulent people.
        return calculateQuarantineStatus(virulentPopulationInIncubationTime, virulentPopulationInBed, assignedQuarantineCapacity, virus.research.detectInIncubationTime())
    }

    /**
     * calculates the number of new infected people in this city each day
     * happens for each day (= one index move forward) -
     * index 0 has the newly infected who have not shown any symptoms so far
     * index n has the all people infected n days ago
     * @return the number of new infected people this day
     */
    private fun calculateInfectedPeople(): Long {
        val virulentTotal = totalVirulent

        // failsafe - prevents further calculation, in case no one is infected
        val infected = if (virulentTotal > 0) {
            val quarantineStatus = calculateQuarantineStatus()
            // Weighted exposure divided by virulentTotal gives effective contacts per virulent
            // person. For example, 100 free incubating plus 100 quarantined in bed gives 100 + 5 =
            // 105; over 200 virulent that is 0.525 times the contact rate.
            val percentageVirulentToCitizen =  //weighted number of virulent people in contact with citizens
                    virulentTravellers + // all travellers count fully
                    quarantineStatus.freeInIncubationTime + // free incubated infected count fully
                    quarantineStatus.quarantinedInIncubationTime * GameMagic.IN_QUARANTINE_CONTACT_MODIFIER +
                    quarantineStatus.freeInBed * GameMagic.IN_BED_CONTACT_MODIFIER +
                    quarantineStatus.quarantinedInBed * GameMagic.IN_QUARANTINE_CONTACT_MODIFIER

            calculateInfected(virulentTotal, city.getContactsPerPerson() * city.calculateLockdownModifier() * percentageVirulentToCitizen * rng(Globals.RNG_PERCENT) / virulentTotal, infectableCount)
        } else {
            0
        }

        // Inserting at the front ages every older cohort by one day, so index n always holds
        // people infected n days ago.
        this.infected.add(0, infected)
        return infected
    }

    /**
     * calculates the number of healed people of this city
     */
    private fun calculateHealedPeople(): Long {
        // Order matters: a list that reached exactly virus.duration loses its oldest cohort first,
        // leaving duration - 1 entries. For example, with duration 14 and size 14, index 13 is
        // removed. Only a list that was already longer fails the check below.
        var healed = calculateHealedAfterVirusDuration(infected, virus.duration)
        if (infected.size >= virus.duration) {
            throw ModelException("${infected.size} is greater than virus duration (${virus.duration}) for ${virus.name}!")
        }

        // check if treatment is used
        val treatmentProgress = virus.research.getProgress(ResearchType.TREATMENT)
        healed += if (treatmentProgress > 0) {
            calculateHealedByTreatment(treatmentProgress)
        } else {
            0
        }
        resistant += healed
        Log.i(TAG, "Healed people added to resistant. Resistant = $resistant")
        return healed
    }

    /**
     * calculates the additional number healed by a treatment research
     */
    private fun calculateHealedByTreatment(treatmentProgress: Double): Long {
        val virulentTotal = totalVirulent

        // failsafe - prevents further calculation, in case no one is infected
        return if (virulentTotal > 0) {
            // Each scientist adds 0.02 while up to 10000 people are virulent; above that the bonus
            // shrinks by 10000 / virulentTotal. For example, 50000 virulent gives 0.004 per
            // scientist.
            val baseHealingChance = 1.0 / max(virulentTotal / 10000.0, 1.0) * GameMagic.TREATMENT_BOOST_PER_SCIENTIST_PER_10K_INFECTED // bonus per assigned scientist, lowered above 10000 virulent
            // The factor is never below 1. For example, 5 scientists with at most 10000 virulent
            // give 1 + 5 * 0.02 = 1.1.
            val healingChance = virus.treatmentEfficiency * treatmentProgress * (baseHealingChance * assignedScientists + 1)
            calculateHealedByTreatmentForEachDay(virus.getFirstDetectionDay(), healingChance, infected)
        } else {
            0
        }
    }

    private fun calculateHealedAfterVirusDuration(infected: MutableList<Long>, virusDuration: Int): Long {
        return if (infected.size == virusDuration) {
            val last = infected.last()
            infected.removeAt(infected.lastIndex)
            last
        } else {
            0
        }
    }

    /**
     * immune people are infected, vaccinated and resistant
     */
    private val immuneCount: Long
        get() = calculateSumOfCurrentlyInfected() + vaccinated + resistant

    private fun calculateInfected(virulentContacts: Long, contactsPerVirulent: Double, susceptible: Long): Long {
        val protection =
                if (city.maskPolicy.maskPurchased || city.maskPolicy.maskEnforced) {
                    game.generalResearch.getProtectionFactor()
                } else {
                    1.0
                }

        val hygieneInfectionModifierFactor = city.getHygieneInfectionModifierFactor()

        return calculateInfected(
            virus.virulenceLevel,
            virulentContacts,
            contactsPerVirulent,
            susceptible,
            city.population,
            protection,
            hygieneInfectionModifierFactor
        )
    }

    /**
     * persists this infection as [PersistentInfectionModel]
     */
    fun persist(): PersistentInfectionModel {
        // Field order must match the PersistentInfectionModel constructor. restore reads the same
        // fields back.
        return PersistentInfectionModel(virus.name, infected, resistant, vaccinated, deathToll, assignedQuarantineCapacity, assignedScientists, virulentTravellers)
    }

    /**
     * restores this infection from provided [PersistentInfectionModel]
     */
    fun restore(persistentInfectionModel: PersistentInfectionModel) {
        infected = persistentInfectionModel.infected as MutableList<Long>
        resistant = persistentInfectionModel.resistant
        vaccinated = persistentInfectionModel.vaccinated
        deathToll = persistentInfectionModel.deathToll
        assignedQuarantineCapacity = persistentInfectionModel.assignedQuarantineCapacity
        assignedScientists = persistentInfectionModel.assignedScientists
        virulentTravellers = persistentInfectionModel.virulentTravellers
    }

    /**
     * performs a sanity check on the progressed data
     */
    fun sanityCheck() {
        // immuneCount includes currently infected, vaccinated and resistant, so their sum must fit
        // in the population.
        if(immuneCount > city.population){
            throw ModelException("More people are immune than do exist?")
        }
    }

    /**
     * heals up to the given number of infected people, starting with the most recently infected,
     * and adds them to the resistant people
     * @return the number of people healed
     */
    fun heal(healed: Long): Long {
        var healedCount: Long = 0
        for (i in infected.indices) {
            // Walks from the newest cohort. A cohort that fits the remaining budget is emptied
            // whole; otherwise it is reduced by the rest. For example, healing 50 from [30, 40]
            // leaves [0, 20].
            if (infected[i] <= (healed - healedCount)) {
                healedCount += infected[i]
                infected[i] = 0
            } else {
                val diff = (healed - healedCount)
                infected[i] -= diff
                healedCount = healed
                break
            }
        }
        // Healing more than are infected only heals those present; the return value reports the
        // actual number.
        if (healedCount < healed) {
            Log.i(TAG, "Not enough people infected to be healed!")
        }
        resistant += healedCount
        return healedCount
    }
}
