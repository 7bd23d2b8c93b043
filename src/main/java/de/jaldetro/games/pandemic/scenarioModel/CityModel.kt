/*
 * Holds one city's fixed figures: population, density, hospital capacity, revenue, morale,
 * position and index.
 */
package de.jaldetro.games.pandemic.scenarioModel

class CityModel(val name: String, val index: Int, val population: Long,
                val populationDensity: Double, val hospitalCapacity: Long,
                val revenue: Long, val morale: Double,
                val longitude: Double, val latitude: Double)
