/*
 * Drives the game-over screen end to end under Robolectric. gameOver cures every infection each
 * day and presses next day until MapActivity starts GameOverActivity, then opens that screen. The
 * tests check its figures against the game model, score submission into LocalLeaderboards and the
 * save file, the leaderboard screens with request codes read from the scenario's leaderboard JSON,
 * the question asked when leaving with an unsubmitted score, the way back to the map, and a custom
 * game. started reads Robolectric's record of started activities and clears it, so each call sees
 * only what happened since the previous one.
 */
package de.jaldetro.games.pandemic

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.games.LocalLeaderboards
import de.jaldetro.games.pandemic.TestSupport.text
import de.jaldetro.games.pandemic.TestSupport.app
import de.jaldetro.games.pandemic.TestSupport.idle
import de.jaldetro.games.pandemic.TestSupport.launch
import de.jaldetro.games.pandemic.TestSupport.open
import de.jaldetro.games.pandemic.TestSupport.startGame
import de.jaldetro.games.pandemic.TestSupport.texts
import de.jaldetro.games.pandemic.TestSupport.waitFor
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.ui.GameOverActivity
import de.jaldetro.games.pandemic.ui.HighScoresActivity
import de.jaldetro.games.pandemic.ui.MapActivity
import de.jaldetro.games.pandemic.ui.StartActivity
import de.jaldetro.games.pandemic.uiHelper.InAppPurchases
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GameOverTest {

    /**
     * Runs before every test, so each test starts from TestSupport.ownNothing, whatever an earlier
     * test granted through TestSupport.own.
     */
    @Before
    fun ownNothing() = TestSupport.ownNothing()

    /** The activities started since the last call (for result too), oldest first, with their request codes. */
    private fun started(activity: Activity): List<Pair<Intent, Int>> = generateSequence {
        // Entries are pulled until null ends the sequence. Reversing them yields the oldest-first
        // order, so the pull order is newest first. clearNextStartedActivities then drops anything
        // still recorded.
        shadowOf(activity).nextStartedActivityForResult?.let { it.intent to it.requestCode }
    }.toList().reversed().also { shadowOf(activity).clearNextStartedActivities() }

    /**
     * Matches on the component's class name and returns null when no start of that class happened;
     * tests use null to prove that a screen was not opened.
     */
    private fun startedOf(activity: Activity, cls: Class<*>) =
        started(activity).map { it.first }.firstOrNull { it.component?.className == cls.name }

    /** Cures every infection as the game's own cure does, presses "next day" until the map ends the game. */
    private fun gameOver(map: MapActivity = startGame()): GameOverActivity {
        var next: Intent? = null
        // The loop runs at most 15 days and stops at the first day the map starts
        // GameOverActivity; if that never happens, next stays null and the assertion below fails.
        for (day in 1..15) {
            // Each infection is healed by its own current infected count before every day step.
            game.cities.forEach { city -> city.infections.forEach { it.heal(it.calculateSumOfCurrentlyInfected()) } }
            map.findViewById<View>(R.id.nextDayButton).performClick()
            idle()
            next = startedOf(map, GameOverActivity::class.java)
            if (next != null) break
        }
        // The map finishes itself when it hands over to the game-over screen.
        assertTrue(map.isFinishing)
        return open(next!!)
    }

    private fun text(activity: Activity, id: Int) = text(activity.window.decorView, id)

    /**
     * Builds the asset path from the key and difficulty; for example, european_pandemic with easy
     * reads scenarios/leaderboards/european_pandemic_easy.json, and the field named by which is
     * returned.
     */
    private fun leaderboardId(key: String, difficulty: String, which: String) =
        JSONObject(app.assets.open("scenarios/leaderboards/${key}_$difficulty.json").bufferedReader().readText())
            .getString(which)

    @Test
    fun gameOverShowsDayInfectedDeathsAndMoney() {
        val over = gameOver()
        // At least one next-day press must have run before the game ended.
        assertTrue(game.day >= 2)
        assertEquals(game.day.toString(), text(over, R.id.dayToFinish))
        // A positive total keeps the next check from passing with 0 on both sides.
        assertTrue(game.calculateSumOfTotalInfected() > 0)
        assertEquals(game.calculateSumOfTotalInfected().toString(), text(over, R.id.totalInfected))
        assertEquals(game.getDeathToll().toString(), text(over, R.id.totalDeaths))
        assertEquals(game.player.money.toString(), text(over, R.id.totalMoney))
        assertEquals(app.getString(R.string.game_over_title), text(over, R.id.page_title))
    }

    /** Submit: both scores kept, button disabled, save says SUBMITTED; again: "already"; leaving asks nothing. */
    @Test
    fun submitScoreKeepsBothScoresOnce() {
        val over = gameOver()
        // Both ids are read for european_pandemic at easy, the scenario and difficulty that the
        // game from startGame is expected to have.
        val days = leaderboardId("european_pandemic", "easy", "leaderboardDaysID")
        val deaths = leaderboardId("european_pandemic", "easy", "leaderboardDeathsID")
        // The sizes before submitting, so that the second press can be shown to add nothing.
        val before = LocalLeaderboards.scores(days).size to LocalLeaderboards.scores(deaths).size
        val submit = over.findViewById<View>(R.id.submitScoreButton)
        submit.performClick()
        idle()
        assertEquals(game.day.toLong(), LocalLeaderboards.scores(days).last())
        assertEquals(game.getDeathToll(), LocalLeaderboards.scores(deaths).last())
        assertFalse(submit.isEnabled)
        // The save file is named after the scenario key with the extension .pandemic, and its
        // gameState records the submission.
        val saved = JSONObject(File(app.filesDir, "european_pandemic.pandemic").readText())
        assertEquals("SUBMITTED", saved.getString("gameState"))

        // A second press only shows score_submitted_already; each board ends up exactly one score
        // longer than before.
        submit.performClick()
        idle()
        assertTrue(texts(over.window.decorView).contains(app.getString(R.string.score_submitted_already)))
        assertEquals(before.first + 1 to before.second + 1,
            LocalLeaderboards.scores(days).size to LocalLeaderboards.scores(deaths).size)

        // Once the score is submitted, leaving goes straight to StartActivity with no question,
        // unlike backToStartAsksWhileUnsubmitted.
        over.findViewById<View>(R.id.goToStartScreen).performClick()
        assertTrue(over.isFinishing)
        assertTrue(startedOf(over, StartActivity::class.java) != null)
    }

    @Test
    fun showLeaderboardsStartsTheirScreens() {
        val over = gameOver()
        // Drops the starts made while the screen opened, so single() below sees only the
        // leaderboard screen.
        started(over)
        for ((button, which, response) in listOf(
            Triple(R.id.showLeaderboardDays, "leaderboardDaysID", "leaderboardDaysResponse"),
            Triple(R.id.showLeaderboardDeathToll, "leaderboardDeathsID", "leaderboardDeathsResponse"))) {
            over.findViewById<View>(button).performClick()
            idle()
            val (intent, request) = started(over).single()
            assertEquals(leaderboardId("european_pandemic", "easy", which), intent.getStringExtra("leaderboard_id"))
            val json = JSONObject(app.assets.open("scenarios/leaderboards/european_pandemic_easy.json").bufferedReader().readText())
            // The request code is the Response value from the same JSON, which lets the result
            // tell which board answered.
            assertEquals(json.getInt(response), request)
        }
    }

    @Test
    fun backToStartAsksWhileUnsubmitted() {
        val over = gameOver()
        over.findViewById<View>(R.id.goToStartScreen).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(over.isFinishing)
        assertTrue(startedOf(over, StartActivity::class.java) != null)
    }

    @Test
    fun unsubmittedQuestionAnsweredNoStays() {
        val over = gameOver()
        over.findViewById<View>(R.id.goToStartScreen).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(over.isFinishing)
        assertNull(startedOf(over, StartActivity::class.java))
    }

    /** Back to the map after game over: the map opens without ending the game again; next day shows the results. */
    @Test
    fun backToMapAfterGameOver() {
        val over = gameOver()
        over.findViewById<View>(R.id.goBackToGame).performClick()
        val intent = startedOf(over, MapActivity::class.java)!!
        // AFTER_GAME_OVER lets the map open without ending the game at once; the next-day press at
        // 456 then starts the game-over screen again.
        assertTrue(intent.getBooleanExtra(MapActivity.AFTER_GAME_OVER, false))
        val map = open<MapActivity>(intent)
        assertFalse(map.isFinishing)
        assertNull(startedOf(map, GameOverActivity::class.java))
        map.findViewById<View>(R.id.nextDayButton).performClick()
        assertTrue(startedOf(map, GameOverActivity::class.java) != null)
    }

    /** A custom game (created through the custom screens) hides the score buttons and leaves without asking. */
    @Test
    fun customGameShowsNoScoreButtons() {
        // Marks the custom-scenarios purchase as owned, so the custom scenario can be chosen on
        // the start screen.
        TestSupport.own(InAppPurchases.PANDEMIC_CUSTOM_SCENARIOS)
        val start = launch()
        started(start)
        // Reads the private key list by reflection; a key's index in that list is its position in
        // the scenario spinner.
        val keys = StartActivity::class.java.getDeclaredField("keyScenariosListArray")
            .apply { isAccessible = true }.get(start) as List<*>
        start.findViewById<Spinner>(R.id.scenarioSpinner).setSelection(keys.indexOf("custom_pandemic"))
        idle()
        start.findViewById<View>(R.id.startGameButton).performClick()
        // The custom game is set up over two screens, reached through nextStep and then
        // startGameButton.
        val custom = open<Activity>(started(start).first().first)
        custom.findViewById<View>(R.id.nextStep).performClick()
        val custom2 = open<Activity>(started(custom).first().first)
        custom2.findViewById<View>(R.id.startGameButton).performClick()
        var next: Intent? = null
        // The map is not started at once after the tap, so waitFor polls until it appears.
        waitFor { next = startedOf(custom2, MapActivity::class.java); next != null }
        val over = gameOver(open(next!!))
        assertTrue(game.isCustom())
        // None of the three score controls is shown for a custom game.
        for (id in listOf(R.id.submitScoreButton, R.id.showLeaderboardDays, R.id.showLeaderboardDeathToll)) {
            assertEquals(View.GONE, over.findViewById<View>(id).visibility)
        }
        // With nothing to submit, leaving asks no question.
        over.findViewById<View>(R.id.goToStartScreen).performClick()
        assertTrue(over.isFinishing)
        assertTrue(startedOf(over, StartActivity::class.java) != null)
    }

    /** High scores: chosen scenario and difficulty, sign-in answered by its screen, that leaderboard's screen. */
    @Test
    fun highScoresShowTheChosenLeaderboard() {
        val start = launch()
        started(start)
        start.findViewById<View>(R.id.showHighScoresButton).performClick()
        val scores = open<HighScoresActivity>(started(start).single().first)
        // Uses the same reflection as on the start screen to turn the key into a spinner position.
        val keys = HighScoresActivity::class.java.getDeclaredField("keyScenariosListArray")
            .apply { isAccessible = true }.get(scores) as List<*>
        scores.findViewById<Spinner>(R.id.scenarioSpinner).setSelection(keys.indexOf("indian_pandemic"))
        // Position 2 is the difficulty whose leaderboard file ends in _hard, which the check below
        // reads.
        scores.findViewById<Spinner>(R.id.gameDifficultySpinner).setSelection(2)
        idle()
        scores.findViewById<View>(R.id.showLeaderboardDeathToll).performClick()
        idle()
        // The first tap only starts the sign-in screen; answering it with RESULT_OK is what starts
        // the leaderboard screen.
        val signIn = started(scores).single()
        shadowOf(scores).receiveResult(signIn.first, Activity.RESULT_OK, Intent())
        idle()
        val (intent, request) = started(scores).single()
        assertEquals(leaderboardId("indian_pandemic", "hard", "leaderboardDeathsID"), intent.getStringExtra("leaderboard_id"))
        assertEquals(JSONObject(app.assets.open("scenarios/leaderboards/indian_pandemic_hard.json")
            .bufferedReader().readText()).getInt("leaderboardDeathsResponse"), request)
    }
}
