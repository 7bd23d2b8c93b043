package de.jaldetro.games.pandemic.model

/**
 * knownInfected is a var so that progressInfection can lower it.
 */
data class InfectionResult(
    /**
     * number of people that are really infected irrespective of knowledge from the government
     */
    val realInfected: Long,

    /**
     * number of people that are known to be infected
     */
    var knownInfected: Long
)
