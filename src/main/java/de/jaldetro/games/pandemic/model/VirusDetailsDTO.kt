/*
 * Holds a virus's displayable parameters together with list UI state; every numeric field defaults
 * to zero. visibility stores an Android View visibility constant and starts as GONE; selected
 * starts false.
 */
package de.jaldetro.games.pandemic.model

import android.view.View

class VirusDetailsDTO(
        val name               : String,
        val deadliness         :    Double = 0.0,
        val virulence          :    Double = 0.0,
        val virulenceStart     : Int       = 0,
        val virulenceDuration  : Int       = 0,
        val incubationTime     : Int       = 0,
        val duration           : Int       = 0,
        val treatmentEfficiency:    Double = 0.0,
        val vaccinationCost    :    Double = 0.0,
        val treatmentCost      : Long      = 0,
        var selected           : Boolean   = false,
        var visibility         : Int       = View.GONE)
