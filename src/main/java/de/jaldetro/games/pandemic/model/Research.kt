/*
 * Models research on one virus along three tracks: knowledge, treatment and vaccine. Each track
 * keeps a progress value capped at 1.0 and a count of assigned scientists. Each day,
 * applyResearch() advances knowledge first, then scales treatment and vaccine gains by the
 * knowledge level from before that day's update. Whenever a track reaches exactly 1.0, it adds a
 * research event to the shared game event manager. Progress and assignments are written to and
 * read from a persistent model, but the per-day rates and costs always come from GameMagic
 * constants.
 */
package de.jaldetro.games.pandemic.model

import de.jaldetro.games.pandemic.persistentModel.PersistentResearchModel
import de.jaldetro.games.pandemic.utility.calculateGeometricSum
import de.jaldetro.games.pandemic.utility.rng

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

@Suppress("PrivatePropertyName")
class Research(private val virus: Virus, val vaccinationCost: Double) {

    /**
     * Fraction done per track, from 0.0 to 1.0, where 1.0 means finished; only these three keys
     * exist, so any other ResearchType finds no entry.
     */
    private val progress = mutableMapOf(
        ResearchType.KNOWLEDGE to 0.0,
        ResearchType.TREATMENT to 0.0,
        ResearchType.VACCINE to 0.0
    )

    private val progressPerDayForFirstScientist = mutableMapOf(
        ResearchType.KNOWLEDGE to GameMagic.RESEARCH_PROGRESS_PER_DAY_FOR_FIRST_SCIENTIST_FOR_KNOWLEDGE,
        ResearchType.TREATMENT to GameMagic.RESEARCH_PROGRESS_PER_DAY_FOR_FIRST_SCIENTIST_FOR_TREATMENT,
        ResearchType.VACCINE to GameMagic.RESEARCH_PROGRESS_PER_DAY_FOR_FIRST_SCIENTIST_FOR_VACCINE
    )

    private val researchCostPerDay = mutableMapOf(
        ResearchType.KNOWLEDGE to GameMagic.RESEARCH_COST_PER_DAY_PER_SCIENTIST_FOR_KNOWLEDGE,
        ResearchType.TREATMENT to GameMagic.RESEARCH_COST_PER_DAY_PER_SCIENTIST_FOR_TREATMENT,
        ResearchType.VACCINE to GameMagic.RESEARCH_COST_PER_DAY_PER_SCIENTIST_FOR_VACCINE
    )

    private val assignments = mutableMapOf(
        ResearchType.KNOWLEDGE to 0,
        ResearchType.TREATMENT to 0,
        ResearchType.VACCINE to 0
    )

    /**
     * Replaces all three counts instead of adding to them; the counts are not checked against any
     * pool of free scientists here.
     */
    fun assignScientists(knowledgeScientists: Int, treatmentScientists: Int, vaccinationScientists: Int) {
        assignments[ResearchType.KNOWLEDGE] = knowledgeScientists
        assignments[ResearchType.TREATMENT] = treatmentScientists
        assignments[ResearchType.VACCINE] = vaccinationScientists
    }

    fun getScientists(researchType: ResearchType) = assignments[researchType]!!

    /**
     * Rounds up, so a cost of 0.3 per vaccination for 5 people gives ceil(1.5) = 2.
     */
    fun calculateVaccinationCost(count: Long) = ceil(vaccinationCost * count).toLong()

    /**
     * Sums scientists times the daily cost for each track: 2 knowledge scientists at 100 plus 1
     * vaccine scientist at 300 gives 500.
     */
    fun calculateResearchCost() : Long {
        var totalCost: Long = 0
        totalCost += assignments[ResearchType.KNOWLEDGE]!! * researchCostPerDay[ResearchType.KNOWLEDGE]!!
        totalCost += assignments[ResearchType.TREATMENT]!! * researchCostPerDay[ResearchType.TREATMENT]!!
        totalCost += assignments[ResearchType.VACCINE]!! * researchCostPerDay[ResearchType.VACCINE]!!
        return totalCost
    }

    fun applyResearch() {

        // Snapshots are taken before any update, so treatment and vaccine use yesterday's
        // knowledge and the event checks below can spot a crossing to 1.0.
        val preKnowledgeProgress = progress[ResearchType.KNOWLEDGE]!!
        val preTreatmentProgress = progress[ResearchType.TREATMENT]!!
        val preVaccineProgress = progress[ResearchType.VACCINE]!!

        applyResearch(ResearchType.KNOWLEDGE, 1.0)

        // With knowledge still at 0.0, the modifier is zero and treatment gains nothing that day,
        // however many scientists it has.
        applyResearch(ResearchType.TREATMENT, preKnowledgeProgress)

        applyResearch(ResearchType.VACCINE, preKnowledgeProgress)

        // Add "New knowledge" event
        if (preKnowledgeProgress < 1.0 && progress[ResearchType.KNOWLEDGE]!! == 1.0) {
            val message = String.format(pandemicResourcesManager.RESEARCH_KNOWLEDGE_EVENT_MESSAGE, virus.displayName)
            addResearchEvent(message)
        }

        // Add "New treatment" event
        if (preTreatmentProgress < 1.0 && progress[ResearchType.TREATMENT]!! == 1.0) {
            val message = String.format(pandemicResourcesManager.RESEARCH_TREATMENT_EVENT_MESSAGE, virus.displayName)
            addResearchEvent(message)
        }

        // Add "Vaccination available" event
        if (preVaccineProgress < 1.0 && progress[ResearchType.VACCINE]!! == 1.0) {
            val message = String.format(pandemicResourcesManager.RESEARCH_VACCINE_EVENT_MESSAGE, virus.displayName)
            addResearchEvent(message)
        }
    }

    /**
     * The gain is the geometric sum over the reduction factor for the scientists beyond the first,
     * times the first scientist's daily rate, the modifier and a random factor; tracks with no
     * scientists are skipped. Capping at 1.0 keeps the events' exact == 1.0 test reliable: at 0.95
     * with a gain of 0.1, progress becomes 1.0.
     */
    private fun applyResearch(researchType: ResearchType, progressModifier: Double) {
        if (assignments[researchType]!! > 0) {
            val currentProgress = progress[researchType]!!
            val geometricSum = calculateGeometricSum(GameMagic.SCIENTIST_RESEARCH_REDUCTION_FACTOR, assignments[researchType]!!-1)
            val scientistModifier = (progressPerDayForFirstScientist[researchType]!!
                    * progressModifier
                    * rng(Globals.RNG_PERCENT))
            progress[researchType] = min(1.0, currentProgress + (geometricSum * scientistModifier))
        }
    }

    fun vaccinationAvailable(): Boolean = progress[ResearchType.VACCINE]!! >= 1.0

    fun vaccinationResearchable(): Boolean = progress[ResearchType.KNOWLEDGE]!! >= GameMagic.VACCINE_RESEARCH_POSSIBLE_THRESHOLD

    fun treatmentResearchable(): Boolean = progress[ResearchType.KNOWLEDGE]!! >= GameMagic.TREATMENT_RESEARCH_POSSIBLE_THRESHOLD

    fun getTotalScientists(): Int = assignments.values.sum()

    /**
     * Frees scientists only on tracks at 1.0 or more and returns how many, a count suited to
     * Player.returnScientistsFromProject().
     */
    fun removeFinishedScientists() : Int {
        var count = 0
        progress.forEach {
            if(it.value >= 1.0) {
                count += assignments[it.key]!!
                assignments[it.key] = 0
            }
        }
        return count
    }

    fun removeAllScientists() : Int {
        var count = 0
        // Setting a value for an existing key during forEach is not a structural change to the
        // map, so the iteration stays valid.
        assignments.forEach {
            count += it.value
            assignments[it.key] = 0
        }
        return count
    }

    fun getProgress(researchType: ResearchType): Double = progress[researchType]!!

    fun getResearchCostPerDay(researchType: ResearchType): Long = researchCostPerDay[researchType]!!

    fun detailsKnown(): Boolean {
        return progress[ResearchType.KNOWLEDGE]!! >= GameMagic.VIRUS_DETAILS_KNOWN_THRESHOLD
    }

    fun detectInIncubationTime(): Boolean {
        return progress[ResearchType.KNOWLEDGE]!! >= GameMagic.DETECT_IN_INCUBATION_TIME_THRESHOLD
    }

    /**
     * Returns the amount actually removed: at 0.3 with 0.5 to lose, progress drops to 0.0 and 0.3
     * is returned. Tracks that are unstarted or finished lose nothing and return 0.0.
     */
    fun loseResearchProgress(researchType: ResearchType, progressToDecrease: Double): Double {
        val previousProgress = progress[researchType]!!

        // Don't apply research progress loss if a research is already finished.
        return if (progress[researchType] != null && previousProgress > 0.0 && previousProgress < 1.0) {
            progress[researchType] = max(progress[researchType]!! - progressToDecrease, 0.0)
            if (previousProgress > progressToDecrease) progressToDecrease else previousProgress
        } else 0.0
    }

    fun boostResearchProgress(researchType: ResearchType, progressToAdd: Double) {
        // Only started, unfinished tracks are boosted: at 0.9 with 0.2 added, progress caps at 1.0
        // and the completion event fires once.
        if (progress[researchType] != null && progress[researchType]!! > 0.0 && progress[researchType]!! < 1.0) {
            progress[researchType] = min(progress[researchType]!! + progressToAdd, 1.0)
            if(progress[researchType] == 1.0) {
                val message = when(researchType) {
                    ResearchType.KNOWLEDGE -> String.format(pandemicResourcesManager.RESEARCH_KNOWLEDGE_EVENT_MESSAGE, virus.displayName)
                    ResearchType.TREATMENT -> String.format(pandemicResourcesManager.RESEARCH_TREATMENT_EVENT_MESSAGE, virus.displayName)
                    ResearchType.VACCINE -> String.format(pandemicResourcesManager.RESEARCH_VACCINE_EVENT_MESSAGE, virus.displayName)
                    else -> EMPTY_STRING
                }
                addResearchEvent(message)
            }
        }
    }

    private fun addResearchEvent(message: String) {
        game.eventManager.addEvent(
            Event(
                EventType.RESEARCH,
                pandemicResourcesManager.RESEARCH_EVENT_TITLE,
                message,
                virus = virus,
                priority = EventPriority.RESEARCH
            )
        )
    }

    /**
     * Values are passed in the order knowledge, treatment, vaccine progress, then the same order
     * for assignments, so this must match the persistent model's parameter order.
     */
    fun persist(): PersistentResearchModel = PersistentResearchModel(
        progress[ResearchType.KNOWLEDGE]!!,
        progress[ResearchType.TREATMENT]!!,
        progress[ResearchType.VACCINE]!!,
        assignments[ResearchType.KNOWLEDGE]!!,
        assignments[ResearchType.TREATMENT]!!,
        assignments[ResearchType.VACCINE]!!,
    )

    /**
     * Only progress and assignments are loaded, so changed GameMagic rates or costs apply to
     * restored games.
     */
    fun restore(persistentResearch: PersistentResearchModel) {
        progress[ResearchType.KNOWLEDGE] = persistentResearch.knowledgeProgress
        progress[ResearchType.TREATMENT] = persistentResearch.treatmentProgress
        progress[ResearchType.VACCINE] = persistentResearch.vaccineProgress
        assignments[ResearchType.KNOWLEDGE] = persistentResearch.knowledgeAssignments
        assignments[ResearchType.TREATMENT] = persistentResearch.treatmentAssignments
        assignments[ResearchType.VACCINE] = persistentResearch.vaccineAssignments
    }

    companion object {
        private const val EMPTY_STRING = ""
    }

}
