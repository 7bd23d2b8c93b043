/*
 * Saved general mask research: progress, assignment count and level.
 */
package de.jaldetro.games.pandemic.persistentModel

class PersistentGeneralResearchModel(val maskProgress: Double, val maskAssignments: Int, val maskLevel: Double)
