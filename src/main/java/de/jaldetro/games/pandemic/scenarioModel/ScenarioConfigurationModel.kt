/*
 * Describes one listed scenario by its name, scenario file and icon.
 */
package de.jaldetro.games.pandemic.scenarioModel

class ScenarioConfigurationModel(val name: String, val file: String, val icon: String)
