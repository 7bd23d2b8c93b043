/*
 * Kinds of statistic, each holding a header string resource; ordinals are stored in the database,
 * so constant order matters.
 */
package de.jaldetro.games.pandemic.database

import de.jaldetro.games.pandemic.R

enum class StatisticsType(val value: Int) {
    INFECTED(R.string.header_infected),
    RECOVERED(R.string.header_recovered),
    DEAD(R.string.header_dead),
    INCIDENCE(R.string.header_incidence),
    INFECTED_REAL(R.string.header_infected_real)
}
