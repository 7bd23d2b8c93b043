/*
 * Saved per-virus research: progress values and assignment counts for knowledge, treatment and
 * vaccine.
 */
package de.jaldetro.games.pandemic.persistentModel

class PersistentResearchModel(val knowledgeProgress: Double, val treatmentProgress: Double, val vaccineProgress: Double,
                              val knowledgeAssignments: Int, val treatmentAssignments: Int, val vaccineAssignments: Int)
