/*
 * Tracks mask research through three pieces of state: a mask level that the daily and boost paths
 * keep whole from 0 to 5, cumulative progress toward the next level, and the number of assigned
 * scientists. Each day applyResearch adds progress scaled by scientists, caps it at the next whole
 * level, and then raises the level and posts a mask event. boostResearchProgress can jump several
 * levels at once through checkMaskLevel. The level picks the protection factor, the research and
 * usage prices, the morale modifier and the research speed from fixed tables, and reaching level 5
 * returns the mask scientists to the player. persist and restore copy the three values, and
 * restore falls back to zeros when given null.
 */
package de.jaldetro.games.pandemic.model

import de.jaldetro.games.pandemic.persistentModel.PersistentGeneralResearchModel
import de.jaldetro.games.pandemic.utility.calculateGeometricSum
import de.jaldetro.games.pandemic.utility.rng
import kotlin.math.min
import kotlin.math.roundToLong

/**
 * This class contains the general research config and state handling.
 */
class GeneralResearch {

    /**
     * The levels are Double keys that are compared with ==, so maskLevel must hold exact whole
     * values; setMaskLevel and restore must be given only 0.0 to 5.0, or getProtectionFactor
     * throws on !!.
     */
    companion object {
        private const val RESEARCH_LEVEL_0 = 0.0
        private const val RESEARCH_LEVEL_1 = 1.0
        private const val RESEARCH_LEVEL_2 = 2.0
        private const val RESEARCH_LEVEL_3 = 3.0
        private const val RESEARCH_LEVEL_4 = 4.0
        private const val MAX_MASK_RESEARCH_LEVEL = 5.0
    }

    private var maskLevel = 0.0
    /**
     * Each level maps to the factor returned by getProtectionFactor, falling from 1.0 at level 0
     * to 0.20 at level 5.
     */
    private val protectionLevel: MutableMap<Double, Double> = mutableMapOf(
        RESEARCH_LEVEL_0 to 1.0,
        RESEARCH_LEVEL_1 to 0.80,
        RESEARCH_LEVEL_2 to 0.60,
        RESEARCH_LEVEL_3 to 0.40,
        RESEARCH_LEVEL_4 to 0.25,
        MAX_MASK_RESEARCH_LEVEL to 0.20
    )

    /**
     * Progress is cumulative across levels: 2.3 means levels 1 and 2 are done and 0.3 of level 3
     * is done.
     */
    private val progress = mutableMapOf(ResearchType.MASK to 0.0)

    /**
     * Each of these maps holds only a MASK entry, so a lookup with any other key throws on !!.
     */
    private val progressPerDayForFirstScientist = mutableMapOf(
        ResearchType.MASK to GameMagic.RESEARCH_PROGRESS_PER_DAY_FOR_FIRST_SCIENTIST_FOR_MASK
    )

    private val researchCostPerDay = mutableMapOf(
        ResearchType.MASK to GameMagic.RESEARCH_COST_PER_DAY_PER_SCIENTIST_FOR_MASK
    )

    private val assignments = mutableMapOf(ResearchType.MASK to 0)

    /**
     * Stores the count as given, with no bound or sign check.
     */
    fun assignScientists(mask: Int) {
        assignments[ResearchType.MASK] = mask
    }

    fun getScientists(researchType: ResearchType): Int {
        return assignments[researchType]!!
    }

    fun calculateMaskResearchCost(): Long {
        // Example: 4 scientists at level 2 cost 4 × 50 × 1.2 = 240 per day.
        return (assignments[ResearchType.MASK]!!.toLong() * researchCostPerDay[ResearchType.MASK]!! * getMaskLevelPriceModifier()).roundToLong()
    }

    fun getResearchCostPerScientistPerDay(): Long {
        // Example: at level 5 this is 50 × 1.5 = 75.
        return (researchCostPerDay[ResearchType.MASK]!!.toDouble() * getMaskLevelPriceModifier()).roundToLong()
    }

    fun applyResearch() {
        // Despite the name, this holds the progress from before today's research, so the check
        // below sees whether today's step crossed into the next level.
        val nextMaskLevel = progress[ResearchType.MASK]!!
        val maskLevelResearchLevelSpeedModifier = getMaskLevelResearchLevelSpeedModifier()
        applyResearch(ResearchType.MASK, maskLevelResearchLevelSpeedModifier)
        /* masks */if (nextMaskLevel < getNextMaskLevel()) {
            // Progress can only equal the next level when the min in the private applyResearch
            // clamped it, so the level rises at most once per call; for example, at level 1 a
            // progress of 1.98 plus 0.05 is clamped to 2.0, which posts event 2 and sets the level
            // to 2.
            if (progress[ResearchType.MASK]!! == getNextMaskLevel()) { // make sure progress only happens step by step
                addMaskEvent(getNextMaskLevel().toInt())
                maskLevel += 1.0
                if (maskLevel == MAX_MASK_RESEARCH_LEVEL) {
                    // At level 5, progress is at least 1.0, so removeFinishedScientists zeroes the
                    // mask assignment and hands those scientists back.
                    game.player.availableScientists += removeFinishedScientists()
                } // remove scientists from the masks research section
            }
        }
    }

    private fun addMaskEvent(maskLevel: Int) {
        game.eventManager.addEvent(
            Event(
                EventType.MASK,
                pandemicResourcesManager.RESEARCH_EVENT_TITLE,
                String.format(pandemicResourcesManager.RESEARCH_MASK_EVENT_MESSAGE, maskLevel.toString()),
                priority = EventPriority.MASK
            )
        )
    }

    private fun applyResearch(researchType: ResearchType, progressModifier: Double) {
        // With no scientists nothing changes; one scientist passes 0 to calculateGeometricSum, and
        // at level 0 its day is 0.02 × 1.4 times the geometric-sum and rng factors.
        if (assignments[researchType]!! > 0) {
            progress[researchType] = min(
                getNextMaskLevel(), progress[researchType]!! +
                        (calculateGeometricSum(GameMagic.SCIENTIST_RESEARCH_REDUCTION_FACTOR, assignments[researchType]!! - 1)
                                * progressPerDayForFirstScientist[researchType]!! * progressModifier * rng(GameMagic.RANDOM_GENIUS_RESEARCH_RNG_PERCENT))
            )
        }
    }

    /**
     * Sets the value directly, with no event, no clamping and no release of scientists.
     */
    fun setMaskLevel(level: Double) {
        maskLevel = level
    }

    fun setProgressMasks(p: Double) {
        progress[ResearchType.MASK] = p
    }

    /**
     * Only progress above the current level can be lost, so finished levels are kept; at level 2
     * with progress 2.3, losing 0.5 removes and returns 0.3, while losing 0.1 leaves 2.2; the
     * result is 0 when progress is 0, at 5 or exactly on a level.
     */
    fun loseResearchProgress(researchType: ResearchType, progressLost: Double): Double {
        var progress = 0.0
        if (this.progress[researchType] != null && this.progress[researchType]!! > 0.0 && this.progress[researchType]!! < MAX_MASK_RESEARCH_LEVEL) {
            progress = this.progress[researchType]!!
            progress -= maskLevel
            if (progress > 0) {
                if (progress >= progressLost) {
                    progress = progressLost
                }
                this.progress[researchType] = this.progress[researchType]!! - progress
                return progress
            }
        }

        return 0.0
    }

    fun boostResearchProgress(researchType: ResearchType, progressToBoost: Double) {
        // Only research that has started and is below 5 can be boosted; the result is capped at 5.
        if (progress[researchType] != null && progress[researchType]!! > 0.0 && progress[researchType]!! < MAX_MASK_RESEARCH_LEVEL) {
            progress[researchType] = min(progress[researchType]!! + progressToBoost, MAX_MASK_RESEARCH_LEVEL)
            if (researchType == ResearchType.MASK) {
                checkMaskLevel()
            }
        }
    }

    /**
     * Truncates progress to set the level, so a boost from 1.9 by 1.3 reaches 3.2, sets level 3
     * and posts a single event for 3, skipping the event for 2.
     */
    private fun checkMaskLevel() {
        val maskProgress = progress[ResearchType.MASK]!!.toInt().toDouble()
        if (maskProgress != maskLevel) {
            maskLevel = maskProgress
            addMaskEvent(maskLevel.toInt())
            if (maskLevel == MAX_MASK_RESEARCH_LEVEL) {
                game.player.availableScientists += removeFinishedScientists()
            }
        }
    }

    fun getMaskLevel(): Int {
        return maskLevel.toInt()
    }

    private fun getNextMaskLevel(): Double {
        // Capped at 5, so at the top level the daily cap keeps progress at 5.0.
        return min(maskLevel + 1.0, MAX_MASK_RESEARCH_LEVEL)
    }

    fun areMasksAvailable(): Boolean {
        // True once the first level is finished.
        return progress[ResearchType.MASK]!! >= 1.0
    }

    fun getTotalScientists(): Int {
        return assignments.values.sum()
    }

    /**
     * Every research entry with progress of at least 1.0 has its scientists zeroed, and the
     * returned sum is credited to the player.
     */
    private fun removeFinishedScientists(): Int {
        var finishedScientists = 0
        for ((key, value) in progress) {
            if (value >= 1.0) {
                finishedScientists += assignments[key]!!
                assignments[key] = 0
            }
        }

        return finishedScientists
    }

    fun getProgress(researchType: ResearchType): Double {
        return progress[researchType]!!
    }

    fun researchMaskFinished(): Boolean {
        return progress[ResearchType.MASK]!! >= MAX_MASK_RESEARCH_LEVEL
    }

    /**
     * The lookup uses maskLevel as the key, so it requires a whole level from 0 to 5.
     */
    fun getProtectionFactor(): Double {
        return protectionLevel[maskLevel]!!
    }

    /**
     * Research gets dearer with the level: 1.0 at level 0, rising by 0.1 per level to 1.5 at level
     * 5.
     */
    private fun getMaskLevelPriceModifier(): Double {
        var maskPriceModifier = 1.0
        if (maskLevel != RESEARCH_LEVEL_0) {
            if (maskLevel == RESEARCH_LEVEL_1) maskPriceModifier = 1.1
            else if (maskLevel == RESEARCH_LEVEL_2) maskPriceModifier = 1.2
            else if (maskLevel == RESEARCH_LEVEL_3) maskPriceModifier = 1.3
            else if (maskLevel == RESEARCH_LEVEL_4) maskPriceModifier = 1.4
            else if (maskLevel == MAX_MASK_RESEARCH_LEVEL) maskPriceModifier = 1.5
        }

        return maskPriceModifier
    }

    /**
     * Levels 0 to 4 give 0.5 to 0.9 of game.maskCostPerGroup, and level 5 keeps the default of
     * 1.0; for example, level 2 costs 0.7 × maskCostPerGroup.
     */
    fun getMaskUsagePrice(): Double {
        var maskPriceModifier = 1.0
        if (maskLevel == RESEARCH_LEVEL_0) maskPriceModifier = 0.5
        else if (maskLevel == RESEARCH_LEVEL_1) maskPriceModifier = 0.6
        else if (maskLevel == RESEARCH_LEVEL_2) maskPriceModifier = 0.7
        else if (maskLevel == RESEARCH_LEVEL_3) maskPriceModifier = 0.8
        else if (maskLevel == RESEARCH_LEVEL_4) maskPriceModifier = 0.9

        return game.maskCostPerGroup * maskPriceModifier
    }

    /**
     * Levels 0 and 1 add no penalty; at level 5 the result is 0.995 × 0.98 = 0.9751.
     */
    fun getMaskMoraleModifier(): Double {
        var maskMoraleModifier = 1.0
        if (maskLevel != RESEARCH_LEVEL_0 && maskLevel != RESEARCH_LEVEL_1) {
            if (maskLevel == RESEARCH_LEVEL_2) maskMoraleModifier = 0.995
            else if (maskLevel == RESEARCH_LEVEL_3) maskMoraleModifier = 0.99
            else if (maskLevel == RESEARCH_LEVEL_4) maskMoraleModifier = 0.985
            else if (maskLevel == MAX_MASK_RESEARCH_LEVEL) maskMoraleModifier = 0.98
        }

        return GameMagic.MASK_POLICY_MORAL_MODIFIER * maskMoraleModifier
    }

    /**
     * Each level is slower to research than the last, from 1.4 at level 0 down to 0.2 at level 5.
     */
    private fun getMaskLevelResearchLevelSpeedModifier(): Double {
        var maskResearchLevelModifier = 1.0
        if (maskLevel == RESEARCH_LEVEL_0) maskResearchLevelModifier = 1.4
        else if (maskLevel == RESEARCH_LEVEL_1) maskResearchLevelModifier = 1.2
        else if (maskLevel == RESEARCH_LEVEL_2) maskResearchLevelModifier = 0.9
        else if (maskLevel == RESEARCH_LEVEL_3) maskResearchLevelModifier = 0.6
        else if (maskLevel == RESEARCH_LEVEL_4) maskResearchLevelModifier = 0.3
        else if (maskLevel == MAX_MASK_RESEARCH_LEVEL) maskResearchLevelModifier = 0.2

        return maskResearchLevelModifier
    }

    /**
     * Returns the fraction of the current level that is done: at level 2 with progress 2.3, 2.3 %
     * 3.0 = 2.3 and 2.3 − 2 = 0.3; at level 1 with progress 1.3, the else branch gives 1.3 − 1 =
     * 0.3; at level 5 with progress 5.0, 5.0 % 5.0 = 0, so the result is 0.
     */
    fun getResearchProgress(researchType: ResearchType): Double {
        val result: Double
        result = if (progress[researchType]!! > 0.0 && maskLevel > 1.0) {
            progress[researchType]!! % getNextMaskLevel()
        } else {
            progress[researchType]!! % 100.0
        }

        // When the remainder is a multiple of 100, which includes 0, the level is not subtracted.
        return if (result % 100 != 0.0) result - maskLevel else result
    }

    fun persist(): PersistentGeneralResearchModel {
        return PersistentGeneralResearchModel(
            progress[ResearchType.MASK]!!,
            assignments[ResearchType.MASK]!!,
            maskLevel
        )
    }

    /**
     * A null model, or a null field in it, resets that value to zero.
     */
    fun restore(persistentResearch: PersistentGeneralResearchModel?) {
        progress[ResearchType.MASK] = persistentResearch?.maskProgress ?: 0.0
        assignments[ResearchType.MASK] = persistentResearch?.maskAssignments ?: 0
        maskLevel = persistentResearch?.maskLevel ?: 0.0
    }
}
