/*
 * Reports check and details-visibility changes by position, and exposes a list of VirusDetailsDTO.
 */
package de.jaldetro.games.pandemic.model.interfaces

import de.jaldetro.games.pandemic.model.VirusDetailsDTO

interface IVirusSelectionHelper {
    fun checkedChanged(position: Int, checked: Boolean)
    fun detailsVisibilityChanged(position: Int, visibility: Int)
    val data: List<VirusDetailsDTO>
}
