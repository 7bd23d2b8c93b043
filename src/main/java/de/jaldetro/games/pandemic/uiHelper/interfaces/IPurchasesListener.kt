/*
 * Listener with one callback, changed, for notice that purchases have changed.
 */
package de.jaldetro.games.pandemic.uiHelper.interfaces

interface IPurchasesListener {
    fun changed()
}
