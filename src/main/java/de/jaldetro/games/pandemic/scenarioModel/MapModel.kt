/*
 * Holds a map's city names, connections, default zoom and centre, map file and two latitude
 * bounds.
 */
package de.jaldetro.games.pandemic.scenarioModel

class MapModel(val cities: List<String>, val cityConnections: List<CityConnectionModel>,
               val defaultZoomLevel: Double, val defaultLongitude: Double,
               val defaultLatitude: Double, val map: String,
               val latBounds1: Int, val latBounds2: Int)
