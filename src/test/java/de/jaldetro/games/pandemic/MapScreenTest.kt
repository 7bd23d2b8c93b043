/*
 * Robolectric tests drive MapActivity after startGame through its WebView page, its fragment
 * panels and its buttons, then check the shared game model, the on-screen counters and the
 * activities it starts. A custom WebView shadow records each script the activity evaluates, so
 * tests can read the loadMap and centerMap calls. callPage goes the other way and invokes the
 * page's "Android" bridge by reflection, as page script would. Every click or spinner selection is
 * followed by idle() so that posted main-looper work runs before the assertions. Started
 * activities come from the shadow's queue, and each read removes an entry, so several tests drain
 * the forced events screen first.
 */
package de.jaldetro.games.pandemic

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.mikephil.charting.charts.LineChart
import com.google.gson.Gson
import de.jaldetro.games.pandemic.TestSupport.onDb
import de.jaldetro.games.pandemic.TestSupport.text
import de.jaldetro.games.pandemic.TestSupport.idle
import de.jaldetro.games.pandemic.TestSupport.open
import de.jaldetro.games.pandemic.TestSupport.startGame
import de.jaldetro.games.pandemic.TestSupport.texts
import de.jaldetro.games.pandemic.TestSupport.waitFor
import de.jaldetro.games.pandemic.database.databaseHelper
import de.jaldetro.games.pandemic.model.*
import de.jaldetro.games.pandemic.persistentModel.PersistentGameModel
import de.jaldetro.games.pandemic.ui.*
import de.jaldetro.games.pandemic.ui.fragments.*
import org.json.JSONArray
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.io.File

/** The map screen, from a game started as the app starts it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MapScreenTest.RecordingWebView::class])
class MapScreenTest {

    /** Robolectric's WebView, keeping every script handed to the page. */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        /**
         * Filled in call order, so tests read last() as the most recent script; each WebView gets
         * its own shadow and so its own list.
         */
        val scripts = mutableListOf<String>()

        @Implementation
        public override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            // Recording before delegating keeps ShadowWebView's own handling of the call, so the
            // shadow's other state stays as the base class keeps it.
            scripts += script
            super.evaluateJavascript(script, callback)
        }
    }

    private fun page(map: MapActivity): RecordingWebView = Shadow.extract(map.findViewById<WebView>(R.id.mapView))

    /** Calls [method] of the object registered as "Android", as the page's script does. */
    private fun callPage(map: MapActivity, method: String, vararg args: String) {
        val android = page(map).getJavascriptInterface("Android")
        // The lookup is by name and by arity with String for every parameter, so a wrong argument
        // count throws NoSuchMethodException instead of reaching some other overload.
        val m = android.javaClass.getMethod(method, *Array(args.size) { String::class.java })
        // Page script can reach only annotated methods, so a method lacking @JavascriptInterface
        // fails here rather than being called in a way the real page could not.
        assertTrue(m.isAnnotationPresent(JavascriptInterface::class.java))
        m.invoke(android, *args)
        // Runs the fragment transaction the bridge call posts, so panel() afterwards finds the new
        // fragment in the container.
        idle()
    }

    /**
     * Unchecked cast: if a different fragment fills fragmentContainer, this throws
     * ClassCastException at the caller.
     */
    private inline fun <reified T> panel(map: MapActivity) =
        map.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as T

    private fun counter(map: Activity, id: Int) = text(map.window.decorView, id)
    private fun View.tap(id: Int) { findViewById<View>(id).performClick(); idle() }
    private fun Activity.tap(id: Int) = window.decorView.tap(id)
    private fun View.select(id: Int, position: Int) { findViewById<Spinner>(id).setSelection(position); idle() }
    /**
     * nextStartedActivity removes the intent it returns, so successive calls walk through the
     * starts in order and give null once none are left.
     */
    private fun next(activity: Activity) = shadowOf(activity).nextStartedActivity
    private fun started(activity: Activity) = next(activity)?.component?.className
    private inline fun <reified T> name(): String = T::class.java.name
    /**
     * Parses a JSON array string into its element objects in order; it throws if any element is
     * not an object.
     */
    private fun objects(json: String) = JSONArray(json).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }


    @Test
    fun mapPageGetsTheGameItsTapOpensTheConnectionPanelAndTheCentreButtonCentresIt() {
        val map = startGame()
        val page = page(map)
        assertEquals("file:///android_asset/map.html", page.lastLoadedUrl)
        // Robolectric's WebView runs no page, so the client's onPageFinished is called by hand;
        // the loadMap script is looked for after it.
        page.webViewClient.onPageFinished(map.findViewById(R.id.mapView), page.lastLoadedUrl)  // the page has loaded
        val load = page.scripts.single { it.startsWith("javascript:loadMap(") }
        // The non-greedy pattern captures each single-quoted JSON array; destructuring keeps the
        // first two matches in order, so for loadMap('[A]', '[B]', x, y) A must be the connections
        // and B the cities.
        val (connections, cities) = Regex("'(\\[.*?])'").findAll(load).map { objects(it.groupValues[1]) }.toList()
        assertEquals(game.cities.map { it.name }, cities.map { it.getString("name") })
        assertEquals(game.cityConnections.map { it.city1.name + it.city2.name },
            connections.map { it.getString("cityName1") + it.getString("cityName2") })
        // The two latitude bounds are the trailing unquoted arguments after the last JSON array.
        assertTrue(load.endsWith("', ${game.latBounds1}, ${game.latBounds2})"))
        // After loading, the last script must centre on the default position; the centre button
        // below uses the initial triple instead.
        assertEquals("javascript:centerMap(${game.defaultLatitude}, ${game.defaultLongitude}, ${game.defaultZoomLevel})",
            page.scripts.last())

        val connection = game.cityConnections[0]
        callPage(map, "showCityConnection", connection.city1.name, connection.city2.name)
        val view = panel<CityConnectionDetailsFragment>(map).requireView()
        assertEquals(map.getString(R.string.city_connection_title, connection.city1.displayName,
            connection.city2.displayName), text(view, R.id.title))
        // Spinner positions are enum ordinals here, so the adapter must list levels in enum order
        // for this selection to set LOCKDOWN.
        view.select(R.id.lockdownStatus, CityConnectionLockdownLevel.LOCKDOWN.ordinal)
        assertEquals(CityConnectionLockdownLevel.LOCKDOWN, connection.lockdown)
        // The shown traveller count must be recomputed after the lockdown change, not the value
        // from when the panel opened.
        assertEquals(connection.calculateTravellers().toString(), text(view, R.id.currentTravellers))

        map.tap(R.id.centerMapButton)
        assertEquals("javascript:centerMap(${game.initialLatitude}, ${game.initialLongitude}, ${game.initialZoomLevel})",
            page.scripts.last())
    }

    @Test
    fun cityPanelSetsLockdownMasksDisinfectionAndListsInfections() {
        val map = startGame()
        // Mask progress is set to 1.0 before the panel opens, and the enforce-mask tap below is
        // then expected to take effect.
        game.generalResearch.setProgressMasks(1.0)
        // A city with known current infections makes the infections list non-empty, which the last
        // assertion relies on.
        val city = game.cities.first { it.calculateSumOfKnownCurrentlyInfected() > 0 }
        callPage(map, "showCityDetails", city.name)
        val view = panel<CityDetailsFragment>(map).requireView()
        assertEquals(city.displayName, text(view, R.id.cityNameLabel))
        view.select(R.id.lockdownStatus, CityLockdownLevel.RESTRICT.ordinal)
        assertEquals(CityLockdownLevel.RESTRICT, city.lockdown)
        view.tap(R.id.enforceMask)
        assertTrue(city.maskPolicy.maskEnforced)
        // The cost is read before the tap because disinfecting may change what
        // calculateDisinfectCosts returns afterwards.
        val money = game.player.money - city.calculateDisinfectCosts()
        view.tap(R.id.disinfectButton)
        assertEquals(money, game.player.money)
        assertEquals(money.toString(), counter(map, R.id.moneyCounter))
        val known = city.infections.filter { it.virus.knownBreakout }.map { it.virus.displayName }
        // containsAll tolerates extra rows and any order; the isNotEmpty guard keeps the check
        // from passing on an empty list.
        assertTrue(known.isNotEmpty() && texts(view.findViewById<RecyclerView>(R.id.detailsCityInfections)).containsAll(known))
    }

    @Test
    fun nextDayAdvancesUpdatesTheCountersAndShowsTheEventsWithButtonsToCityAndVirus() {
        val map = startGame()
        assertEquals(name<EventsActivity>(), started(map))  // the first day's events are forced
        // Whether day 2 brings events depends on the draws: with 1% of its people known to be infected,
        // the largest city surely has deaths, and so an event with city and virus, whatever they give.
        val city = game.cities.maxByOrNull { it.population }!!
        city.infect(game.viruses.first { it.knownBreakout }, city.population / 100, true)
        map.tap(R.id.nextDayButton)
        assertEquals(2, game.day)
        // Counters are compared in this fixed order: day, money, free/total scientists, known
        // infected, deaths.
        assertEquals(listOf("2", "${game.player.money}", "${game.player.availableScientists}/${game.getTotalScientists()}",
            "${game.calculateSumOfKnownTotalInfected()}", "${game.getDeathToll()}"),
            listOf(R.id.dayCounter, R.id.moneyCounter, R.id.scientistsCounter, R.id.infectedCounter, R.id.deathsCounter)
                .map { counter(map, it) })
        // Read after the day has advanced, so these are day 2's events that the events screen
        // should list.
        val expected = game.eventManager.getEvents()
        val events = open<EventsActivity>(next(map))
        val list = events.findViewById<ListView>(R.id.eventList)
        assertEquals(expected.size, list.adapter.count)
        val event = expected.first { it.city != null && it.virus != null }
        // A null convertView makes the adapter build a fresh row; the adapter's positions must
        // follow getEvents' order for indexOf to pick the right row.
        val row = list.adapter.getView(expected.indexOf(event), null, list)
        assertEquals(event.title, text(row, R.id.eventTitle))
        row.tap(R.id.showCity)
        assertEquals(name<CityDetailsActivity>() + event.city!!.name,
            next(events).run { component!!.className + getStringExtra(CityDetailsActivity.CITY_NAME) })
        row.tap(R.id.showVirus)
        assertEquals(name<VirusDetailsActivity>() + event.virus!!.name,
            next(events).run { component!!.className + getStringExtra("virusName") })
    }

    @Test
    fun nextDayWithoutEnoughMoneyShowsTheDialogAndChangesNothing() {
        val map = startGame()
        // Consumes the forced events start, so the final assertNull sees only starts caused by the
        // tap.
        started(map)
        val city = game.cities.maxByOrNull { it.population }!!
        city.lockdown = CityLockdownLevel.LOCKDOWN
        // Paying money − cost + 1 leaves cost − 1: with 25000 and a cost of 3000, 22001 is paid
        // and 2999 remains.
        game.player.pay(game.player.money - city.calculateLockdownCost() + 1)  // one short of the day's costs
        map.tap(R.id.nextDayButton)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(map.getString(R.string.insufficient_funds_message), text(dialog.window!!.decorView, android.R.id.message))
        assertEquals(1, game.day)
        // Nothing was charged: the refused day leaves the balance exactly one below the lockdown
        // cost.
        assertEquals(city.calculateLockdownCost() - 1, game.player.money)
        assertEquals("1", counter(map, R.id.dayCounter))
        assertNull(started(map))
    }

    @Test
    fun gameOverWhenNoInfectionIsLeft() {
        val map = startGame()
        started(map)
        // Healing each infection by its current count leaves every city at zero current
        // infections.
        game.cities.forEach { city -> city.infections.forEach { it.heal(it.calculateSumOfCurrentlyInfected()) } }
        val back = open<MapActivity>(getMapActivityIntent(map))  // back on the map: the game is over
        assertEquals(GameState.GAME_OVER, game.gameState)
        assertEquals(name<GameOverActivity>(), started(back))
        // Besides starting the game over screen, the map finishes itself.
        assertTrue(back.isFinishing)

        val after = open<MapActivity>(getMapActivityIntent(map, true))  // the map after game over
        assertNull(started(after))
        // Next day after game over advances nothing and starts the game over screen again.
        after.tap(R.id.nextDayButton)
        assertEquals(1, game.day)
        assertEquals(name<GameOverActivity>(), started(after))
    }

    @Test
    fun researchPanelAssignsMaskScientists() {
        val map = startGame()
        val free = game.player.availableScientists
        map.tap(R.id.showGeneralResearchOverview)
        val view = panel<GeneralResearchFragment>(map).requireView()
        // Spinner position 3 must mean three scientists; the next two assertions tie the position
        // to the count.
        view.select(R.id.maskResearchScientists, 3)
        view.tap(R.id.assignScientists)
        assertEquals(3, game.generalResearch.getScientists(ResearchType.MASK))
        assertEquals(free - 3, game.player.availableScientists)
        assertEquals("${free - 3}/${game.getTotalScientists()}", counter(map, R.id.scientistsCounter))
        // Assigning hides the research panel.
        assertEquals(View.GONE, view.visibility)
    }

    @Test
    fun dashboardAppliesMeasuresToAllCities() {
        val map = startGame()
        game.generalResearch.setProgressMasks(1.0)
        game.cities[0].maskPolicy.maskEnforced = true  // the cities' policies differ
        map.tap(R.id.showGeneralDashboardOverview)
        val view = panel<GeneralDashboardFragment>(map).requireView()
        assertTrue(game.cities[0].maskPolicy.maskEnforced)  // showing the panel changes no city
        view.select(R.id.lockdownStatus, CityLockdownLevel.REDUCE.ordinal)
        view.select(R.id.connectionsLockdownStatus, CityConnectionLockdownLevel.REDUCE.ordinal)
        view.tap(R.id.applyLockdownButton)
        assertTrue(game.cities.all { it.lockdown == CityLockdownLevel.REDUCE })
        assertTrue(game.cityConnections.all { it.lockdown == CityConnectionLockdownLevel.REDUCE })
        view.tap(R.id.purchaseMask)
        // Purchasing masks for all cities also clears the enforcement set on cities[0] above.
        assertTrue(game.cities.all { it.maskPolicy.maskPurchased && !it.maskPolicy.maskEnforced })
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.maskPolicyCostTable).visibility)
        // The expected charge is the sum of every city's own disinfection cost, read before the
        // tap.
        val money = game.player.money - game.cities.sumOf { it.calculateDisinfectCosts() }
        view.tap(R.id.disinfectButton)
        assertEquals(money, game.player.money)
        assertEquals(money.toString(), counter(map, R.id.moneyCounter))
    }

    @Test
    fun chartsShowTheDailyStatisticsFromRoom() {
        val map = startGame()
        val virus = game.viruses.first { it.knownBreakout }  // broke out on day 1
        // Two more days give statistics for days 1 to 3 of the virus that broke out on day 1.
        repeat(2) { map.tap(R.id.nextDayButton) }
        // The rows are written asynchronously, so the test polls until all three days are stored.
        waitFor { onDb { databaseHelper.getGeneralDailyInfected(virus.index) }.size == 3 }
        map.tap(R.id.chartsButton)
        val charts = panel<GeneralChartFragment>(map)
        for (position in 0 until 4) {
            // ViewPager2 creates pages lazily; jumping without smooth scroll and idling creates
            // the page, which FragmentStateAdapter tags "f" plus its item id, the position by
            // default.
            charts.requireView().findViewById<ViewPager2>(R.id.chartPager).setCurrentItem(position, false)
            idle()
            val chart = charts.childFragmentManager.findFragmentByTag("f$position")!!.requireView().findViewById<LineChart>(R.id.chart)
            // Chart data arrives asynchronously, so each page is polled until its data is set.
            waitFor { chart.data != null }
            val line = chart.data!!.dataSets.single { it.label == virus.displayName }
            // The x values are the day numbers, one entry per stored day.
            assertEquals(listOf(1f, 2f, 3f), line.entries.map { it.x })
        }
    }

    @Test
    fun menuOpensTheHelpOfTheScreenOrPanelAndTheMap() {
        val map = startGame()
        // Also consumes the forced events start, so the later next(map) calls see only the help
        // starts.
        val events = open<EventsActivity>(next(map))
        // PopupMenu serves only as a source of an empty Menu for the activity to inflate into.
        val menu = PopupMenu(map, map.window.decorView).menu.also { map.onCreateOptionsMenu(it) }
        assertFalse(menu.findItem(R.id.map_action).isVisible)
        assertTrue(menu.findItem(R.id.help_action).isVisible)
        map.onOptionsItemSelected(menu.findItem(R.id.help_action))
        assertEquals(name<HelpActivity>() + "MapActivity", next(map).run { component!!.className + getStringExtra("help_page") })
        map.tap(R.id.chartsButton)
        map.onOptionsItemSelected(menu.findItem(R.id.help_action))
        // With the charts panel open, the help page names the fragment rather than the activity.
        assertEquals("GeneralChartFragment", next(map).getStringExtra("help_page"))

        val eventsMenu = PopupMenu(events, events.window.decorView).menu.also { events.onCreateOptionsMenu(it) }
        assertTrue(eventsMenu.findItem(R.id.map_action).isVisible)
        events.onOptionsItemSelected(eventsMenu.findItem(R.id.map_action))
        assertEquals(name<MapActivity>(), started(events))
    }

    @Test
    fun quitSavesClosesTheDatabaseAndReturnsToTheStartScreen() {
        val map = startGame()
        started(map)
        game.cities[0].lockdown = CityLockdownLevel.REDUCE
        // Before quitting, a database query succeeds.
        assertTrue(runCatching { onDb { databaseHelper.getGeneralDailyInfected(0) } }.isSuccess)
        map.tap(R.id.quitButton)
        val saved = Gson().fromJson(File(map.filesDir, "european_pandemic.pandemic").readText(), PersistentGameModel::class.java)
        // The save holds the lockdown as its enum ordinal, not its name.
        assertEquals(CityLockdownLevel.REDUCE.ordinal, saved.cities.single { it.name == game.cities[0].name }.lockdown)
        // After quitting, the same query fails because the database is closed.
        assertTrue(runCatching { onDb { databaseHelper.getGeneralDailyInfected(0) } }.isFailure)
        assertEquals(name<StartActivity>(), started(map))
        assertTrue(map.isFinishing)
    }

    @Test
    fun restoresTheGameWhenAndroidRecreatesTheScreenAfterTheProcessDied() {
        val map = startGame()
        map.tap(R.id.nextDayButton)
        game.cities[0].lockdown = CityLockdownLevel.RESTRICT
        // Pausing and stopping before saveInstanceState follows the order Android uses before it
        // may kill the process.
        val screen = Robolectric.buildActivity(MapActivity::class.java, map.intent).setup().pause().stop()
        val state = Bundle().also { screen.saveInstanceState(it) }
        screen.destroy()
        Game.game = null  // the process died
        // setup(state) hands the bundle to onCreate; with Game.game null, the day and the RESTRICT
        // lockdown set after day 1 must still come back.
        val restored = Robolectric.buildActivity(MapActivity::class.java, map.intent).setup(state).get()
        assertEquals(2, game.day)
        assertEquals(CityLockdownLevel.RESTRICT, game.cities[0].lockdown)
        assertEquals("2", counter(restored, R.id.dayCounter))
    }
}
