package de.jaldetro.games.pandemic.ui

import android.os.Bundle
import android.webkit.WebView
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.uiHelper.CustomWebViewClient
import de.jaldetro.games.pandemic.uiHelper.GameDataPersistor
import de.jaldetro.games.pandemic.uiHelper.GlobalActivityBase

/**
 * Shows the help page "help/<page>.html" from the assets. Opened from a game, the screen that
 * opened it skipped its own save, so this screen loads and saves the game like the other in-game
 * screens.
 */
class HelpActivity : GlobalActivityBase() {
    companion object {
        const val HELP_PAGE = "help_page"
        const val IN_GAME = "in_game"
    }

    private val gameDataPersistor = GameDataPersistor()
    private var inGame = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        inGame = intent.getBooleanExtra(IN_GAME, false)
        if (inGame) {
            gameDataPersistor.loadIfNecessary(savedInstanceState, resources, filesDir, this)
            gameDataPersistor.enableSaving()
        }

        // The page extra is required; getHelpActivityIntent always sets it.
        val page = intent.getStringExtra(HELP_PAGE)!!
        val helpView = findViewById<WebView>(R.id.helpView)
        helpView.webViewClient = CustomWebViewClient(this)
        helpView.loadUrl("file:///android_asset/help/$page.html")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Out of a game there is no game to save.
        if (inGame) {
            gameDataPersistor.saveIfNecessary(outState, this)
        }
        super.onSaveInstanceState(outState)
    }
}
