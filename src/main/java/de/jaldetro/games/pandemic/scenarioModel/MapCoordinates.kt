package de.jaldetro.games.pandemic.scenarioModel

/**
 * Centre of the map page, {lat, lng}, as read back by MapActivity.saveMapPosition.
 */
class MapCoordinates(val lat: Double, val lng: Double)
