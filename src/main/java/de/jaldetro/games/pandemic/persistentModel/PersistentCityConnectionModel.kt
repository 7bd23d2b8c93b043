/*
 * Saved link between two named cities and its lockdown value.
 */
package de.jaldetro.games.pandemic.persistentModel

class PersistentCityConnectionModel(val cityA: String, val cityB: String, val lockdown: Int)
