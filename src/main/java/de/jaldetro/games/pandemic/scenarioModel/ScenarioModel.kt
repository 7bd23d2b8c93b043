/*
 * Holds a scenario's settings; viruses, money, revenue modifier and map are mutable, and loading a
 * custom save replaces viruses.
 */
package de.jaldetro.games.pandemic.scenarioModel

class ScenarioModel(val name: String, var viruses: List<String>,
                    var money: Long, var revenueModifier: Double,
                    val availableScientists: Int, val breakoutPeriod: Int,
                    val initiallyInfected: Long, val scenarioVersion: String,
                    var map: String)
