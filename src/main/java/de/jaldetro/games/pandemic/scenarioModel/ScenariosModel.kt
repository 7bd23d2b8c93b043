/*
 * Wraps the versioned list of scenario entries read from scenarios/scenarios.json.
 */
package de.jaldetro.games.pandemic.scenarioModel

class ScenariosModel(val version: String, val scenarios: List<ScenarioConfigurationModel>)
