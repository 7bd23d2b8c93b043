/*
 * Models one disease. The constructor validates its epidemiological parameters and then builds a
 * Research object from the vaccination cost. Infections are appended through addInfection, and
 * each calculate method sums their counters on every call rather than caching, so results follow
 * the current infection state. The name shown to the player switches from unknownName to name once
 * research reveals details. persist and restore carry only the names, the breakout flag and the
 * research state, not the infections or the fixed parameters.
 */
package de.jaldetro.games.pandemic.model

import de.jaldetro.games.pandemic.persistentModel.PersistentVirusModel

class Virus(  
             val name                      : String,
             val index                     : Int,
                 var unknownName           : String,
             val virulenceLevel            : Double,
             val virulenceStartInDays      : Int,
             val virulenceDurationInDays   : Int,
             val incubationTime            : Int,
             val duration                  : Int,
             val treatmentEfficiency       : Double,
             val deadliness                : Double,
                     vaccinationCost       : Double) {

    /**
     * Init blocks and property initializers run in declaration order, so these checks run before
     * research is created, and an invalid virus throws ModelException without ever building a
     * Research.
     */
    init {
        if (virulenceStartInDays < 0)
            throw ModelException(
                    "Virulence start too early: $virulenceStartInDays!")
        
        if (virulenceDurationInDays < 1)
            throw ModelException(
                    "Virulence duration is too short: " +
                    "$virulenceDurationInDays!"
            )

        if (duration < 1)
            throw ModelException("Duration is too short: $duration!")

        if (incubationTime < 0)
            throw ModelException(
                    "Incubation time is too short: $incubationTime!")

        if (virulenceLevel < 0 || virulenceLevel > 1)
            throw ModelException(
                    "Bad virulence level: $virulenceLevel!")

        if (deadliness < 0 || deadliness > 1)
            throw ModelException("Bad deadliness: $deadliness!")

        if (treatmentEfficiency < 0 || treatmentEfficiency > 1)
            throw ModelException("Bad treatment efficiency: " +
                                "$treatmentEfficiency!")

        // Incubation must end before the disease does; for example, incubationTime 5 with duration
        // 5 is rejected, while duration 6 passes.
        if (duration <= incubationTime)
            throw ModelException(
                    "Duration $duration is not greater than incubation time " +
                    "$incubationTime!"
            )

        // The virulent window ends at start plus length; for example, start 2 and length 3 give 5,
        // so duration must be at least 6.
        val virulenceEndInDays: Int = 
                virulenceStartInDays + virulenceDurationInDays
                
        if (duration <= virulenceEndInDays)
            throw ModelException(
                    "Duration $duration is not greater than end of " +
                    "virulence time $virulenceEndInDays!"
            )
    }
    
    /**
     * This is the only use of vaccinationCost, which is not kept as a property of its own.
     */
    final val research: Research =
                  Research(this, vaccinationCost)

    /**
     * Only checkForKnownBreakout and restore change this.
     */
    var knownBreakout: Boolean = false
        private set

    val displayName: String
        get() = if (research.detailsKnown()) name else unknownName

    val infections: MutableList<Infection> = ArrayList()

    /**
     * Once details are known, this yields the real name followed by the former placeholder in
     * parentheses, such as "A (B)"; before that it yields the placeholder alone.
     */
    val completeDisplayName: String
        get() {
            val displayName = displayName
            return if (research.detailsKnown())
                "$displayName ($unknownName)" else displayName
        }

    fun addInfection(infection: Infection) {
        infections.add(infection)
    }

    /**
     * Sums are accumulated as Long so that large populations across many infections do not need to
     * fit in an Int.
     */
    fun calculateSumOfCurrentlyInfected(): Long {
        var result: Long = 0
        for (infection in infections)
            result += infection.calculateSumOfCurrentlyInfected()

        return result
    }

    fun calculateSumOfKnownCurrentlyInfected(): Long {
        var result: Long = 0
        for (infection in infections)
            result += infection.calculateSumOfKnownCurrentlyInfected()

        return result
    }
        
    fun calculateSumOfQuarantined(): Long {
        var result: Long = 0
        for (infection in infections)
            result += infection.quarantined
            
        return result
    }
        
    fun calculateSumOfQuarantineCapacity(): Long {
        var result: Long = 0
        for (infection in infections)
            result += infection.assignedQuarantineCapacity
            
        return result
    }

    fun calculateSumOfResistant(): Long {
        var result: Long = 0
        for (infection in infections)
            result += infection.resistant

        return result
    }

    /**
     * Counts everyone ever infected: the dead, the currently infected and the resistant; the known
     * variant below differs only in its current-infection term.
     */
    fun calculateSumOfTotalInfected(): Long =
            getDeathToll() +
            calculateSumOfCurrentlyInfected() +
            calculateSumOfResistant()

    fun calculateSumOfKnownTotalInfected(): Long =
            getDeathToll() +
            calculateSumOfKnownCurrentlyInfected() +
            calculateSumOfResistant()

    fun getDeathToll(): Long {
        var result: Long = 0
        for (infection in infections)
            result += infection.deathToll

        return result
    }

    fun calculateSumOfAssignedScientistsForTreatment(): Int {
        var result = 0
        for (infection in infections)
            result += infection.assignedScientists

        return result
    }

    /**
     * Moves the flag only from false to true; once set, it stays set even if the counts later fall
     * to zero, until restore overwrites it.
     */
    fun checkForKnownBreakout() {
        if (! this.knownBreakout)
            this.knownBreakout = isVisibleBreakout()
    }

    /**
     * This returns whether or not a breakout of this virus is visible to the
     * world, i.e. if there are infections with some of them being detected.
     */
    private fun isVisibleBreakout(): Boolean =
            calculateSumOfKnownTotalInfected() > 0

    /**
     * The earliest day cases can be detected: 0 if research allows detection during incubation,
     * otherwise the incubation time.
     */
    fun getFirstDetectionDay(): Int =
            if (research.detectInIncubationTime())
                0
            else
                incubationTime
    
    fun persist(): PersistentVirusModel =
            PersistentVirusModel(name,
                                 unknownName,
                                 knownBreakout,
                                 research.persist())
    
    /**
     * Overwrites the mutable state of an already built virus; its fixed parameters stay as
     * constructed.
     */
    fun restore(persistentVirus: PersistentVirusModel) {
        unknownName   = persistentVirus.unknownName
        knownBreakout = persistentVirus.knownBreakout
        research.restore(persistentVirus.research  )
    }
}
