/*
 * Robolectric tests walk the start screen through new game, load and custom scenario flows as a
 * player taps them. They check the resulting game model, the .pandemic files under filesDir and
 * the statistics in the Room database. reset clears purchases, the database helper and Game.game
 * before each test, since these are singletons that would otherwise carry over. The private
 * helpers chain the screens: customSetup leads to virusScreen and then pick; playAndQuit plays one
 * day, quits and returns the start screen; load reopens the save. Several starts arrive only after
 * background work, so openNext, playAndQuit and waitForMessage poll with waitFor instead of
 * reading once.
 */
package de.jaldetro.games.pandemic

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import de.jaldetro.games.pandemic.TestSupport.onDb
import de.jaldetro.games.pandemic.TestSupport.app
import de.jaldetro.games.pandemic.TestSupport.idle
import de.jaldetro.games.pandemic.TestSupport.launch
import de.jaldetro.games.pandemic.TestSupport.open
import de.jaldetro.games.pandemic.TestSupport.own
import de.jaldetro.games.pandemic.TestSupport.startGame
import de.jaldetro.games.pandemic.TestSupport.waitFor
import de.jaldetro.games.pandemic.database.DatabaseHelper
import de.jaldetro.games.pandemic.database.entity.Statistics
import de.jaldetro.games.pandemic.database.getDatabaseHelper
import de.jaldetro.games.pandemic.database.initializeDatabaseHelper
import de.jaldetro.games.pandemic.model.CityLockdownLevel
import de.jaldetro.games.pandemic.model.Game
import de.jaldetro.games.pandemic.model.GameDifficulty
import de.jaldetro.games.pandemic.model.getGame
import de.jaldetro.games.pandemic.scenarioModel.ScenarioModel
import de.jaldetro.games.pandemic.ui.CustomScenarioActivity
import de.jaldetro.games.pandemic.ui.CustomScenarioActivity2
import de.jaldetro.games.pandemic.ui.MapActivity
import de.jaldetro.games.pandemic.ui.StartActivity
import de.jaldetro.games.pandemic.uiHelper.GameStarterHelper
import de.jaldetro.games.pandemic.uiHelper.InAppPurchases
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** New game, load game and custom scenario, from the start screen as a player goes. */
@RunWith(RobolectricTestRunner::class)
class NewGameTest {

    @Before
    fun reset() {
        // No purchase is owned, so each test grants exactly the packs it needs with own().
        TestSupport.ownNothing()
        // The safe call skips closing when no helper exists yet.
        DatabaseHelper.dbHelperInstance?.closeDatabase()
        Game.game = null
    }

    @Test
    fun newGameDropsOldStatisticsAndStartsOnDayOne() {
        val start = launch()
        // A day-7 statistics row exists before the new game; starting must drop it, so lastDay()
        // ends below 7.
        addStatistics("european_pandemic", 7)
        // Difficulty index 2, which the test expects to give HARD.
        startGame("european_pandemic", 2, start)
        val game = getGame()
        assertEquals(1, game.day)
        assertEquals(GameDifficulty.HARD, game.difficulty)
        assertEquals(listOf("Blue Fever", "Grey Cough"), game.viruses.map { it.name })
        // Money is 25000 for this difficulty.
        assertEquals(25000L, game.player.money)
        assertTrue(lastDay() < 7)
    }

    @Test
    fun newGameOverASaveAsksFirstNoKeepsItYesStarts() {
        // The save holds day 2 from the played day, and the game in memory is still that one.
        val start = playAndQuit(startGame())
        val save = saveFile("european_pandemic").readText()
        // The answers run in this order: the negative answer must leave save, game and started
        // activities untouched before the positive one starts anew.
        for (answer in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            start.findViewById<View>(R.id.startGameButton).performClick()
            idle()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(app.getString(R.string.progress_will_be_lost),
                dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            dialog.getButton(answer).performClick()
            idle()
            if (answer == DialogInterface.BUTTON_NEGATIVE) {
                assertEquals(save, saveFile("european_pandemic").readText())
                assertNull(shadowOf(start).nextStartedActivity)
                assertEquals(2, getGame().day)
            }
        }
        // Only the positive answer leads to a MapActivity, and the fresh game is on day 1.
        openNext<MapActivity>(start)
        assertEquals(1, getGame().day)
    }

    @Test
    fun loadWithoutSaveShowsNoSavedGame() {
        val start = launch()
        val load = start.findViewById<View>(R.id.loadGameButton)
        // The button is disabled without a save; the click is still performed and must show the
        // message and start nothing.
        assertFalse(load.isEnabled)
        load.performClick()
        waitForMessage(start, app.getString(R.string.no_saved_game))
        assertNull(shadowOf(start).nextStartedActivity)
    }

    /** An older engine's save (boolean lockdown) is converted; statistics after the save's day go. */
    @Test
    fun loadConvertsTheSaveAndCutsTheDatabaseBackToItsDay() {
        // Difficulty index 1, which the test expects to give NORMAL; the save then holds day 2.
        val start = playAndQuit(startGame("european_pandemic", 1))
        // A day-3 row lies past the save's day, so loading must cut it.
        addStatistics("european_pandemic", 3)
        val file = saveFile("european_pandemic")
        // This rewrites the engine version to 1.4.0 and only the first numeric lockdown to the
        // boolean form, which must end up on cities[0] as LOCKDOWN.
        file.writeText(file.readText().replace("\"gameEngineVersion\":\"1.5.0\"", "\"gameEngineVersion\":\"1.4.0\"")
            .replaceFirst(Regex("\"lockdown\":\\d+"), "\"lockdown\":true"))
        // Forgetting the game in memory makes load read the file.
        Game.game = null
        load(start)
        assertEquals(2, getGame().day)
        assertEquals(GameDifficulty.NORMAL, getGame().difficulty)
        assertEquals(CityLockdownLevel.LOCKDOWN, getGame().cities[0].lockdown)
        assertEquals(2, lastDay())
    }

    @Test
    fun refusedSaveShowsItsMessageAndTheAppGoesOn() {
        val start = playAndQuit(startGame())
        val file = saveFile("european_pandemic")
        val good = file.readText()
        // Each altered save is paired with its expected message: the scenario version message is
        // literal text, the engine version one a string resource.
        val refused = mapOf(
            good.replace("\"scenarioVersion\":\"1.0\"", "\"scenarioVersion\":\"0.9\"") to "Game cannot be " +
                "loaded! Scenario version is not compatible! Saved game scenario version: 0.9, expected version: 1.0.",
            good.replace("\"gameEngineVersion\":\"1.5.0\"", "\"gameEngineVersion\":\"1.2.0\"") to
                app.getString(R.string.incompatible_saved_game))
        // The saves are tried in turn on one start screen, which must neither start anything nor
        // finish.
        for ((save, message) in refused) {
            file.writeText(save)
            start.findViewById<View>(R.id.loadGameButton).performClick()
            waitForMessage(start, message)
            assertNull(shadowOf(start).nextStartedActivity)
            assertFalse(start.isFinishing)
        }
    }

    /** Bought custom scenarios only; without the packs neither pack-I maps nor pack-I viruses. */
    @Test
    fun customScenarioStartsOnTheChosenMapWithTheChosenViruses() {
        own(InAppPurchases.PANDEMIC_CUSTOM_SCENARIOS)
        val setup = customSetup(launch())
        // Without the packs, Europe is the only map offered.
        assertEquals(listOf("Europe"), items(setup.findViewById(R.id.mapSpinner)))
        // These spinner and picker positions are the choices whose difficulty and money the end of
        // the test checks.
        val choice = virusScreen(setup, "Europe", 1, 3)
        // pick returns every listed name, ticked or not, so both viruses are listed while only
        // Grey Cough is ticked.
        assertEquals(listOf("Blue Fever", "Grey Cough"), pick(choice, listOf("Grey Cough")))
        choice.findViewById<View>(R.id.startGameButton).performClick()
        var next: Intent? = null
        waitFor { next = shadowOf(choice).nextStartedActivity; next != null }
        // The scenario file is written before the start, with the map path as chosen; the game's
        // map below carries the "geoJSON/" prefix.
        val written = Gson().fromJson(File(app.filesDir, "custom_pandemic.pandemic").readText(), ScenarioModel::class.java)
        assertEquals(listOf("Grey Cough"), written.viruses)
        assertEquals("maps/europe.json", written.map)
        open<MapActivity>(next!!)
        val game = getGame()
        assertTrue(game.isCustom())
        assertEquals(listOf("Grey Cough"), game.viruses.map { it.name })
        assertEquals("geoJSON/maps/europe.json", game.map)
        assertEquals(GameDifficulty.NORMAL, game.difficulty)
        assertEquals(25000L, game.player.money)
        assertEquals(1, game.day)
    }

    @Test
    fun customScenarioWithNoVirusChosenDoesNotStart() {
        own(InAppPurchases.PANDEMIC_CUSTOM_SCENARIOS)
        val choice = virusScreen(customSetup(launch()), "Europe", 0, 0)
        // Nothing is ticked, so the start must be refused.
        pick(choice, emptyList())
        choice.findViewById<View>(R.id.startGameButton).performClick()
        waitForMessage(choice, app.getString(R.string.one_virus_minimum))
        // The refusal happens before any scenario file is written.
        assertFalse(File(app.filesDir, "custom_pandemic.pandemic").exists())
        assertNull(shadowOf(choice).nextStartedActivity)
    }

    /** A custom scenario file the game refuses (one of an older version) shows why; the app goes on. */
    @Test
    fun refusedCustomScenarioShowsItsMessage() {
        own(InAppPurchases.PANDEMIC_CUSTOM_SCENARIOS)
        val choice = virusScreen(customSetup(launch()), "Europe", 0, 0)
        pick(choice, listOf("Grey Cough"))
        val file = File(app.filesDir, "custom_pandemic.pandemic")
        choice.findViewById<View>(R.id.startGameButton).performClick()
        // Waiting for the start ensures the scenario file exists before its version is edited.
        waitFor { shadowOf(choice).nextStartedActivity != null }
        file.writeText(file.readText().replace("\"scenarioVersion\":\"1.0\"", "\"scenarioVersion\":\"0.9\""))
        // Starts straight from the edited file, without the screen, so the version check is what
        // refuses it.
        GameStarterHelper.startNewGameDirectly("custom_pandemic", GameDifficulty.EASY, choice)
        waitForMessage(choice, "Game cannot be started! Scenario version is not compatible! Scenario file " +
            "version: 0.9, expected version: 1.0.")
        assertNull(shadowOf(choice).nextStartedActivity)
    }

    /** With the packs bought, a pack-I map and virus; saved and loaded, the game keeps both. */
    @Test
    fun customGameSavedAndLoadedComesBackOnItsMapAndViruses() {
        listOf(InAppPurchases.PANDEMIC_CUSTOM_SCENARIOS, InAppPurchases.PANDEMIC_SCENARIO_PACK_I,
            InAppPurchases.PANDEMIC_VIRUS_PACK_I).forEach { own(it) }
        val setup = customSetup(launch())
        // With both packs owned, five maps are offered.
        assertEquals(5, items(setup.findViewById(R.id.mapSpinner)).size)
        val choice = virusScreen(setup, "Africa", 0, 4)
        // Six viruses are listed once the virus pack is owned.
        assertEquals(6, pick(choice, listOf("Space Flu")).size)
        choice.findViewById<View>(R.id.startGameButton).performClick()
        val start = playAndQuit(openNext(choice))
        Game.game = null
        // Selecting the custom scenario on the start screen makes load read the custom save rather
        // than the default one.
        choose(start.findViewById(R.id.scenarioSpinner), app.getString(R.string.custom_pandemic))
        val map = load(start)
        assertEquals(listOf("Space Flu"), getGame().viruses.map { it.name })
        assertEquals("geoJSON/maps/africa.json", getGame().map)
        assertEquals(2, getGame().day)
        // Android recreates the map screen after the process died: the custom game comes back too.
        val screen = Robolectric.buildActivity(MapActivity::class.java, map.intent).setup().pause().stop()
        val state = Bundle().also { screen.saveInstanceState(it) }
        screen.destroy()
        Game.game = null
        Robolectric.buildActivity(MapActivity::class.java, map.intent).setup(state)
        assertEquals(listOf("Space Flu"), getGame().viruses.map { it.name })
        assertEquals("geoJSON/maps/africa.json", getGame().map)
    }

    /**
     * Each scenario key has its own save file, named after the key with the .pandemic extension.
     */
    private fun saveFile(key: String) = File(app.filesDir, "$key.pandemic")

    /**
     * Plays a day with the map's next day button, quits as the app does and opens the start screen;
     * the other screens the map started (events) are taken off the shared list of started ones.
     */
    private fun playAndQuit(map: MapActivity): StartActivity {
        map.findViewById<View>(R.id.nextDayButton).performClick()
        // Statistics are stored asynchronously, so the day's row is awaited before quitting.
        waitFor { lastDay() == 2 }
        map.findViewById<View>(R.id.quitButton).performClick()
        idle()
        // generateSequence drains the queue until null; single then throws unless exactly one
        // StartActivity was started.
        val started = generateSequence { shadowOf(map).nextStartedActivity }.toList()
        return open(started.single { it.component!!.className == StartActivity::class.java.name })
    }

    private fun <T : Activity> openNext(from: Activity): T {
        var next: Intent? = null
        // Polls until a start appears, since it may come only after background work.
        waitFor { next = shadowOf(from).nextStartedActivity; next != null }
        return open(next!!)
    }

    private fun load(start: StartActivity): MapActivity {
        start.findViewById<View>(R.id.loadGameButton).performClick()
        return openNext(start)
    }

    private fun customSetup(start: StartActivity): CustomScenarioActivity {
        choose(start.findViewById(R.id.scenarioSpinner), app.getString(R.string.custom_pandemic))
        start.findViewById<View>(R.id.startGameButton).performClick()
        // The start is read once without waiting; a null here fails when opened.
        return open(shadowOf(start).nextStartedActivity)
    }

    private fun virusScreen(setup: CustomScenarioActivity, map: String, difficulty: Int, money: Int): CustomScenarioActivity2 {
        choose(setup.findViewById(R.id.mapSpinner), map)
        setup.findViewById<Spinner>(R.id.gameDifficultySelection).setSelection(difficulty)
        setup.findViewById<NumberPicker>(R.id.initialMoney).value = money
        setup.findViewById<View>(R.id.nextStep).performClick()
        return open(shadowOf(setup).nextStartedActivity)
    }

    /** Hand-picked mode: ticks [viruses] in the list; returns the names listed. */
    private fun pick(choice: CustomScenarioActivity2, viruses: List<String>): List<String> {
        choice.findViewById<View>(R.id.radioCustom).performClick()
        idle()
        val list = choice.findViewById<RecyclerView>(R.id.virusesList)
        // A RecyclerView adds rows only after measure and layout; this tall fixed size lets every
        // row be laid out, so childCount covers the whole list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 10000)
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            val name = row.findViewById<TextView>(R.id.virusName).text.toString()
            // Each click toggles the box, so a row not named in viruses is left as it was.
            if (name in viruses) row.findViewById<CheckBox>(R.id.virusChecked).performClick()
            name
        }
    }

    private fun items(spinner: Spinner) = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }

    private fun choose(spinner: Spinner, shown: String) {
        // indexOf gives −1 for a missing entry, and check then fails with the text that was looked
        // for.
        spinner.setSelection(items(spinner).indexOf(shown).also { check(it >= 0) { shown } })
        idle()
    }

    /**
     * Waits for the message [text] on [activity]. The clock runs on meanwhile, as on a device, so that
     * a message shown before (the messages queue up) times out and goes.
     */
    private fun waitForMessage(activity: Activity, text: String) = waitFor {
        // Each poll advances the main looper clock by 100 ms, so queued messages time out in turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        allTexts(activity.window.decorView).contains(text)
    }

    /**
     * The search is depth-first over the hierarchy; buttons count too, as TextView subclasses.
     */
    private fun allTexts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { allTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Room refuses the main thread: the statistics are reached from a thread, as the app does. */

    private fun lastDay() = onDb { getDatabaseHelper().getLastDay() }

    /**
     * Writes one row of value 1 for the given day, with city, virus and type 0, into the named
     * scenario's database.
     */
    private fun addStatistics(database: String, day: Int) = onDb {
        // The helper is initialized before getDatabaseHelper is called on it.
        initializeDatabaseHelper()
        getDatabaseHelper().initializeDatabase(app, database)
        getDatabaseHelper().addMultipleStatistics(listOf(Statistics(day = day, city = 0, virus = 0, type = 0, value = 1)))
    }
}
