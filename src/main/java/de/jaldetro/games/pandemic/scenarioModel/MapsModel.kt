/*
 * Wraps the versioned list of map entries read from scenarios/maps.json.
 */
package de.jaldetro.games.pandemic.scenarioModel

class MapsModel (val version: String, val maps: List<MapConfigurationModel>)
