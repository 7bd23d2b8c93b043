package de.jaldetro.games.pandemic.model

/**
 * result class holding the distribution of the population categories after an infection progression
 */
class InfectionProgressResult {
    /**
     * number of dead people
     */
    var dead: Long = 0

    /**
     * number of infected people known to the government
     */
    var knownInfected: Long = 0

    /**
     * number of people that are really infected irrespective of knowledge from the government
     */
    var realInfected: Long = 0

    /**
     * healthy people
     */
    var healthy: Long = 0
}
