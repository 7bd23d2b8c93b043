/*
 * Base for in-game screens that keeps the shared game data in step with the Android lifecycle and
 * supplies the common options menu. On creation the activity lets a GameDataPersistor restore the
 * game data from the saved state, then switches saving on. onSaveInstanceState passes the outgoing
 * bundle back to the persistor. Other screens are meant to be opened through the two WithoutSave
 * helpers, which switch saving off before launching. Subclasses name their help page through
 * getHelpClassName and may hide the map entry by overriding showMapMenu.
 */
package de.jaldetro.games.pandemic.uiHelper

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.ui.UiGlobals
import de.jaldetro.games.pandemic.ui.getHelpActivityIntent
import de.jaldetro.games.pandemic.ui.getMapActivityIntent

abstract class InGameActivityBase : GlobalActivityBase() {
    // region members
    private val gameDataPersistor: GameDataPersistor = GameDataPersistor()

    // region abstract
    protected abstract fun getHelpClassName(): String

    // endregion

    protected open fun showMapMenu(): Boolean {
        return true
    }

    // endregion

    // region life cycle
    // if the activity gets restarted, load the game data
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading has to come before enableSaving, so that saving is only switched on once any
        // earlier game state has been restored.
        gameDataPersistor.loadIfNecessary(
            savedInstanceState,
            resources,
            filesDir,
            this
        )
        gameDataPersistor.enableSaving()
    }
    // endregion

    // region options
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.standard_menu, menu)

        val mapMenuItem = menu.findItem(R.id.map_action)
        mapMenuItem.isVisible = showMapMenu()

        val files = resources.assets.list(UiGlobals.HELP_FILES_PATH)!!
        // Help is shown only if a matching page exists; for example, if getHelpClassName returns
        // "MapActivity", the help item appears only when "MapActivity.html" is listed under the
        // help assets path.
        val helpAvailable = files.contains("${getHelpClassName()}.html")
        val helpItem = menu.findItem(R.id.help_action)
        helpItem.isVisible = helpAvailable
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                UiKeyboardHelpers.hideKeyboard(this)
                onBackPressed()
                true
            }

            R.id.map_action -> {
                startActivityWithoutSave(
                    getMapActivityIntent(this)
                )
                true
            }

            R.id.help_action -> {
                startActivityWithoutSave(
                    getHelpActivityIntent(this, getHelpClassName(), true)
                )
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
    // endregion

    // region intent helpers
    override fun onSaveInstanceState(outState: Bundle) {
        gameDataPersistor.saveIfNecessary(outState, this)
        super.onSaveInstanceState(outState)
    }

    fun startActivityWithoutSave(intent: Intent) {
        // Saving is switched off first, so the saveIfNecessary call in onSaveInstanceState, which
        // Android may make as this activity stops, runs with saving disabled.
        gameDataPersistor.disableSave()
        startActivity(intent)
    }

    fun startActivityForResultWithoutSave(intent: Intent, requestCode: Int) {
        gameDataPersistor.disableSave()
        startActivityForResult(intent, requestCode)
    }
    // endregion
}
