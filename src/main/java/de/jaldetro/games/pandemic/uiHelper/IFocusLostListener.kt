package de.jaldetro.games.pandemic.uiHelper

interface IFocusLostListener {
    /**
     * Called when the user closes the view with the back-button.
     *
     * @return true, if view can be closed.
     */
    fun onFocusLost(): Boolean

    /**
     * Refreshes the data of this view.
     *
     * @return refresh was successful?
     */
    fun refreshData(): Boolean {
        // Implementers that don't override this report the refresh as unsuccessful.
        return false
    }
}
