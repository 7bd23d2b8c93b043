/*
 * Root of a saved game: cities, viruses, player, general research, breakout schedule and city
 * connections, plus scenario, day, map defaults, difficulty and state. PersisterHelper searches
 * saved text for the gameEngineVersion key.
 */
package de.jaldetro.games.pandemic.persistentModel

class PersistentGameModel(val cities: List<PersistentCityModel>, val viruses: List<PersistentVirusModel>, val player: PersistentPlayerModel,
                          val scenarioName: String, val day: Int, val defaultZoomLevel: Double, val defaultLongitude: Double, val defaultLatitude: Double, val map: String,
                          val gameEngineVersion: String, val scenarioVersion: String, val breakoutSchedule: List<PersistentBreakoutScheduleModel>, val cityConnections: List<PersistentCityConnectionModel>,
                          val difficultyType: String, val gameState: String, val generalResearch: PersistentGeneralResearchModel, val maskCostPerGroup: Long)
