/*
 * Saved player money and available scientists; both properties are mutable.
 */
package de.jaldetro.games.pandemic.persistentModel

class PersistentPlayerModel(var money: Long, var availableScientists: Int)
