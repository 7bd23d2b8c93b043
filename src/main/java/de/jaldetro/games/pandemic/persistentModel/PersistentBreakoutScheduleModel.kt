/*
 * Saved breakout-schedule entry pairing a day with a virus name.
 */
package de.jaldetro.games.pandemic.persistentModel

class PersistentBreakoutScheduleModel(val day: Int, val virusName: String)
