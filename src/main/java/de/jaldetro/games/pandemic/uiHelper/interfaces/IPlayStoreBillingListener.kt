/*
 * Listener with one callback, resultReady, signalling that a billing result is available.
 */
package de.jaldetro.games.pandemic.uiHelper.interfaces

interface IPlayStoreBillingListener {
    fun resultReady()
}
