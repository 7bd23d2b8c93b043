package de.jaldetro.games.pandemic.uiHelper

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.util.Log

import de.jaldetro.games.pandemic.database.databaseHelper
import de.jaldetro.games.pandemic.database.initializeDatabaseHelper
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.model.gotGame
import de.jaldetro.games.pandemic.persistentModel.loadGame
import de.jaldetro.games.pandemic.persistentModel.scenarioNameToFileBaseName

import java.io.File

/**
 * Saving is governed by a one-shot switch. disableSave skips exactly one save, and the next save
 * runs normally again.
 */
class GameDataPersistor {

    private var saveGame = true

    /**
     * Load the game data from the files directory if necessary.
     *
     * @param: savedInstanceState   The saved instance state from the bundle.
     * @param: resources            The application resources.
     * @param: filesDir             The files directory in the internal storage.
     * @param: applicationContext   The application context to get the database file.
     *
     * @throws: RuntimeException    if there is no game running and no saved instance state is given.
     */
    fun loadIfNecessary(savedInstanceState: Bundle?, resources: Resources, filesDir: File, applicationContext: Context) {
        Log.i(TAG, "loadIfNecessary entered.")
        // Restoring happens only when no game is in memory, and it needs the scenario name that
        // saveIfNecessary stored.
        if (!gotGame()) {
            // check if there is a scenario name in the saved instance
            if (savedInstanceState == null) {
                throw RuntimeException("No game, no scenario name???")
            }
            Log.i(TAG, "savedInstanceState is not null. Try to get the scenario.")
            // This throws NullPointerException when the bundle lacks SCENARIO_NAME. The bundle holds
            // the game's scenario name; loading wants its key (e.g. "custom_pandemic").
            val scenarioName = scenarioNameToFileBaseName(savedInstanceState.getString(SCENARIO_NAME)!!)

            // load the game
            loadGame(resources, filesDir, scenarioName, applicationContext)

            // restore the database
            initializeDatabaseHelper()
            // The database opens only after the game is loaded, under the file base name derived
            // from the same scenario name.
            databaseHelper.initializeDatabase(applicationContext, scenarioNameToFileBaseName(scenarioName))
        }
    }

    /**
     * Reset the switch, so the game data is saved.
     */
    fun enableSaving() {
        this.saveGame = true
    }

    /**
     * Disable saving the game for the next call of saveIfNecessary.
     */
    fun disableSave() {
        this.saveGame = false
    }

    /**
     * The scenario name is always written, even when the save is skipped, so loadIfNecessary can
     * restore later.
     */
    fun saveIfNecessary(outState: Bundle, context: Context) {
        Log.i(TAG, "saveIfNecessary entered. saveGame = $saveGame")
        // save the scenario name
        outState.putString(SCENARIO_NAME, game.scenarioName)

        // then save the rest of the stuff
        if (saveGame) {
            Log.i(TAG, "Save game!")
            game.saveGame(context)
            Log.i(TAG, "Game saved!")
        } else {
            // reset the switch, so next time the game will be saved again
            enableSaving()
        }
    }

    companion object {
        /**
         * This key is shared by saveIfNecessary and loadIfNecessary.
         */
        const val SCENARIO_NAME = "SCENARIO_NAME"
        private const val TAG = "GameDataPersistor"
    }
}
