package de.jaldetro.games.pandemic.uiHelper

import android.app.Activity
import android.content.Context
import android.util.Log

import androidx.appcompat.app.AlertDialog

import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.database.databaseHelper
import de.jaldetro.games.pandemic.database.initializeDatabaseHelper
import de.jaldetro.games.pandemic.model.GameDifficulty
import de.jaldetro.games.pandemic.model.ModelException
import de.jaldetro.games.pandemic.persistentModel.savedGameExists
import de.jaldetro.games.pandemic.persistentModel.scenarioNameToFileBaseName
import de.jaldetro.games.pandemic.ui.UiGlobals
import de.jaldetro.games.pandemic.ui.getMapActivityIntent

class GameStarterHelper {
    companion object {
        private const val TAG = "GameStarterHelper"

        /**
         * Start a new game. If the player already started the same scenario, confirm
         * that he/she wants to lose the progress.
         *
         * @param: scenarioName -   The name of the scenario.
         * @param: difficulty   -   The game difficulty.
         * @param: context  -   The context, where the game is started from. Cannot be the application
         * context value, as a dialog might be shown.
         */
        fun startNewGame(scenarioName: String, difficulty: GameDifficulty, context: Context) {
            Log.i(TAG, "Selected scenario is $scenarioName")
            Log.i(TAG, "Selected game difficultly is $difficulty")
            val filesDir = context.filesDir
            // Confirmation is asked only when a save exists for this scenario. Choosing "no"
            // leaves the save and database untouched.
            if (savedGameExists(filesDir, scenarioName)) {
                val alertDialog = AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.progress_info)
                        .setMessage(R.string.progress_will_be_lost)
                        .setPositiveButton(R.string.yes) { _, _ ->
                            startNewGameDirectly(scenarioName, difficulty, context)
                        }
                        .setNegativeButton(R.string.no) { _, _ ->
                            // do nothing
                        }
                        .create()
                alertDialog.show()
            } else {
                // save game does not exist, do it directly
                startNewGameDirectly(scenarioName, difficulty, context)
            }
        }

        /**
         * Start a new game. There was no save game or it was definitely removed.
         */
        fun startNewGameDirectly(scenarioName: String, difficulty: GameDifficulty, context: Context) {
            // The database is reset before the new game is created, and the map activity
            // starts last. All of this runs on a new thread instead of the caller's.
            Thread {
                try {
                    initializeDatabaseHelper()
                    initializeDatabase(scenarioNameToFileBaseName(scenarioName), context)
                    // This call is fully qualified because the companion's own startNewGame would
                    // otherwise be called instead.
                    de.jaldetro.games.pandemic.persistentModel.startNewGame(scenarioName, difficulty, context)
                    context.startActivity(getMapActivityIntent(context))
                } catch (e: ModelException) {
                    // Caught in the thread that throws it. The context must be an Activity, since
                    // the message is attached to its content view on its UI thread.
                    (context as Activity).runOnUiThread {
                        UiGlobals.showMessage(context.findViewById(android.R.id.content), e.message!!)
                    }
                }
            }.start()
        }

        /**
         * Initialize the database for a new game.
         * @param: databaseName - The database name.
         * @param: context  - The context to get the database.
         */
        fun initializeDatabase(databaseName: String, context: Context) {
            // A failed drop is only logged, so an old database that is missing or undeletable does
            // not stop a new game. Initialization runs either way.
            try {
                val deletedOldDatabase = databaseHelper.dropDatabase(context.applicationContext, databaseName)
                Log.i(TAG, "Deleted old database: $deletedOldDatabase")
            } catch (e: Exception) {
                Log.e(TAG, "Cannot delete old database! Exception: ${e.message}")
            }

            // initialize the database
            databaseHelper.initializeDatabase(context.applicationContext, databaseName)
            Log.i(TAG, "Initialized new database.")
        }
    }
}
