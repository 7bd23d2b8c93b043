/*
 * Saved city: population, morale, lockdown, per-virus infections, mask policy, nullable hygiene
 * level.
 */
package de.jaldetro.games.pandemic.persistentModel

class PersistentCityModel(val name: String, val population: Long, val morale: Double, val lockdown: Int, val infections: List<PersistentInfectionModel>, val maskPolicy: MaskPolicyModel, val hygieneLevel: Double?)
