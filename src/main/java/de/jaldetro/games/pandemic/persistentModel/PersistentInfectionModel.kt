/*
 * Saved per-virus infection state of a city: infected count list, resistant, vaccinated, deaths,
 * quarantine, scientists, travellers.
 */
package de.jaldetro.games.pandemic.persistentModel

class PersistentInfectionModel(val virus: String, val infected: List<Long>, val resistant: Long, val vaccinated: Long,
                               val deathToll: Long, val assignedQuarantineCapacity: Long, val assignedScientists: Int,
                               val virulentTravellers: Long)
