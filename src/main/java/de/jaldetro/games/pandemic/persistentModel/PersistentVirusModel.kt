/*
 * Saved virus with name, unknownName, knownBreakout flag and research.
 */
package de.jaldetro.games.pandemic.persistentModel

class PersistentVirusModel(val name: String, val unknownName: String, val knownBreakout: Boolean,
                           val research: PersistentResearchModel)
