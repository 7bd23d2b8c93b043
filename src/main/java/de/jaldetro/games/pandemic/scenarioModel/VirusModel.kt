/*
 * Holds one virus's parameters: virulence level and timing, incubation, duration, treatment
 * efficiency, deadliness and vaccination cost.
 */
package de.jaldetro.games.pandemic.scenarioModel

class VirusModel(val name: String, val index: Int, val virulenceLevel: Double, val virulenceStartInDays: Int,
                 val virulenceDurationInDays: Int, val incubationTime: Int, val duration: Int,
                 val treatmentEfficiency: Double, val deadliness: Double, val vaccinationCost: Double)
