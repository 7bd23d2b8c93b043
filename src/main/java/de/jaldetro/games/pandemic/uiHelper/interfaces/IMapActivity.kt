/*
 * Two callbacks through which other code asks an activity to refresh money and data.
 */
package de.jaldetro.games.pandemic.uiHelper.interfaces

interface IMapActivity {
    fun refreshMoney()
    fun refreshData()
}
