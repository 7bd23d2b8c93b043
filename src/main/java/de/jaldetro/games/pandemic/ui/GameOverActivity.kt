/*
 * Shows the end-of-game summary from the shared game object and lets the player go to the start
 * screen, return to the map, or (for non-custom games) submit the score and open the day and
 * death-toll leaderboards. Game data is loaded in onCreate and written back in onSaveInstanceState
 * through one GameDataPersistor. The leaderboard buttons only pass request codes from
 * leaderboardModel to startSignInIntent, and doTask matches those same codes to decide between
 * submitting and showing a leaderboard. blockSubmitButton disables submitting and moves the state
 * from GAME_OVER to SUBMITTED, which the start-screen button checks before warning about an unsent
 * score.
 */
package de.jaldetro.games.pandemic.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.GameState
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.uiHelper.GameDataPersistor
import de.jaldetro.games.pandemic.uiHelper.HighScoreActivityBase
import java.util.Locale

class GameOverActivity : HighScoreActivityBase() {

    companion object {
        private const val TAG = "leaderboardData"
        private const val TAG_PLAY_SERVICES = "PLAY_SERVICES"
    }

    private val gameDataPersistor = GameDataPersistor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_game_over)

        gameDataPersistor.loadIfNecessary(savedInstanceState, resources, filesDir, this@GameOverActivity)
        gameDataPersistor.enableSaving()

        findViewById<TextView>(R.id.page_title).text = resources.getString(R.string.game_over_title)
        findViewById<TextView>(R.id.page_message).text = resources.getString(R.string.game_win_message)

        findViewById<Button>(R.id.goToStartScreen).setOnClickListener {
            // Show a dialogue if the score has not been submitted yet (unless custom game).
            if (game.gameState == GameState.SUBMITTED || game.isCustom()) {
                this@GameOverActivity.goToStartPage()
            } else {
                // Choosing yes leaves exactly as a submitted game would, while no only closes the
                // dialog and keeps the player on this screen.
                val alertDialog: AlertDialog = AlertDialog.Builder(this@GameOverActivity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.leave_game)
                        .setMessage(R.string.score_not_submitted_question)
                        .setPositiveButton(R.string.yes) { _, _ -> this@GameOverActivity.goToStartPage() }
                        .setNegativeButton(R.string.no) { _, _ -> }
                        .create()

                alertDialog.show()
            }
        }

        findViewById<Button>(R.id.goBackToGame).setOnClickListener {
            // The whole task is finished and removed before the map activity starts, so this
            // screen is not left underneath it.
            finishAndRemoveTask()
            startActivity(getMapActivityIntent(this@GameOverActivity, true))
        }

        showGameData()

        // Some important initialization depending on game mode.
        if (game.isCustom()) {
            // Custom games get no leaderboard buttons, and leaderboardModel is only assigned in
            // the other branch, so it is never set up for them.
            findViewById<Button>(R.id.submitScoreButton).visibility = View.GONE
            findViewById<Button>(R.id.showLeaderboardDays).visibility = View.GONE
            findViewById<Button>(R.id.showLeaderboardDeathToll).visibility = View.GONE
        } else {
            // Set the button for sending data.
            findViewById<Button>(R.id.submitScoreButton).setOnClickListener {
                // leaderboardModel is read when the button is clicked, not when the listener is
                // set, so its assignment at the end of this branch is in place before any click.
                startSignInIntent(leaderboardModel.submitScoreRequest)
            }

            // Set the buttons for showing data.
            findViewById<Button>(R.id.showLeaderboardDays).setOnClickListener {
                startSignInIntent(leaderboardModel.leaderboardDaysRequest)
            }

            findViewById<Button>(R.id.showLeaderboardDeathToll).setOnClickListener {
                val scenario = game.scenarioName.toLowerCase(Locale.ENGLISH)
                Log.i(TAG_PLAY_SERVICES, "Scenario: $scenario")
                startSignInIntent(leaderboardModel.leaderboardDeathsRequest)
            }

            // Initialize the google client and sign in.
            initGoogleClientAndSignin()

            // If the stored state is already SUBMITTED, the submit button is disabled here, and
            // blockSubmitButton skips saving again.
            checkGameState()

            // Get the leaderboard IDs.
            leaderboardModel = getLeaderboardData(game.scenarioName, game.difficulty)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        gameDataPersistor.saveIfNecessary(outState, this@GameOverActivity)

        super.onSaveInstanceState(outState)
    }

    /**
     * Also reached from checkGameState for an already SUBMITTED game, in which case only the
     * button is disabled and the condition below skips the save.
     */
    override fun blockSubmitButton() {
        val submitButton = findViewById<Button>(R.id.submitScoreButton)
        submitButton.isEnabled = false

        // Save that score was submitted (when it wasn't already done, to not overwrite previous data but to not
        // submit again).
        if (game.gameState == GameState.GAME_OVER) {
            game.gameState = GameState.SUBMITTED
            game.saveGame(this)
        }
    }

    override fun doTask(requestCode: Int) {
        Log.i(TAG, "doTask for request: $requestCode.")

        // The codes compared here are the ones the buttons handed to startSignInIntent, and any
        // other code is only logged.
        if (requestCode == leaderboardModel.submitScoreRequest) {
            // The day count is widened to Long, and both values go into one call together with
            // both leaderboard IDs.
            sendScoreToLeaderboards(game.day.toLong(), game.getDeathToll(), leaderboardModel.leaderboardDaysID, leaderboardModel.leaderboardDeathsID)
        } else if (requestCode == leaderboardModel.leaderboardDaysRequest) {
            showLeaderboard(leaderboardModel.leaderboardDaysID, leaderboardModel.leaderboardDaysResponse)
        } else if (requestCode == leaderboardModel.leaderboardDeathsRequest) {
            showLeaderboard(leaderboardModel.leaderboardDeathsID, leaderboardModel.leaderboardDeathsResponse)
        } else {
            Log.i(TAG, "NO task for the request code $requestCode!")
        }
    }

    internal fun goToStartPage() {
        // Like the back-to-game button, this removes the whole task before the start activity is
        // launched.
        finishAndRemoveTask()
        startActivity(getStartActivityIntent(this@GameOverActivity))
    }

    private fun showGameData() {
        findViewById<TextView>(R.id.dayToFinish).text = game.day.toString()
        findViewById<TextView>(R.id.totalInfected).text = game.calculateSumOfTotalInfected().toString()
        findViewById<TextView>(R.id.totalDeaths).text = game.getDeathToll().toString()
        findViewById<TextView>(R.id.totalMoney).text = game.player.money.toString()
    }

    private fun checkGameState() {
        // if the score was already submitted, disable the submit button (here the button exists)
        if (game.gameState == GameState.SUBMITTED) {
            blockSubmitButton()
        }
    }
}
