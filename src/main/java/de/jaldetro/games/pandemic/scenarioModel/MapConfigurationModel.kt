/*
 * Describes one selectable map: name, file, icon and availability as text.
 */
package de.jaldetro.games.pandemic.scenarioModel

class MapConfigurationModel(val name: String, val file: String, val icon: String, val available: String)
