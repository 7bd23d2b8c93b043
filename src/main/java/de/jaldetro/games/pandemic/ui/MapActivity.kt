/*
 * Runs the main in-game screen. A WebView renders the scenario map from a local HTML page, and
 * buttons open the other game screens or show detail fragments over the map. City and connection
 * data reach the page as JSON through evaluateJavascript calls (loadMap, refreshCityMarkers,
 * refreshCityConnections, centerMap). The page calls back into showCityDetails and
 * showCityConnection through the interface registered as Android. Counters and markers are rebuilt
 * from the shared game object on every resume and after each advanced day. The map's zoom and
 * centre are read back into game on pause and after a day without events.
 */
package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.database.databaseHelper
import de.jaldetro.games.pandemic.model.City
import de.jaldetro.games.pandemic.model.GameState
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.scenarioModel.MapCoordinates
import de.jaldetro.games.pandemic.ui.fragments.CityConnectionDetailsFragment
import de.jaldetro.games.pandemic.ui.fragments.CityDetailsFragment
import de.jaldetro.games.pandemic.ui.fragments.GeneralChartFragment
import de.jaldetro.games.pandemic.ui.fragments.GeneralDashboardFragment
import de.jaldetro.games.pandemic.ui.fragments.GeneralResearchFragment
import de.jaldetro.games.pandemic.uiHelper.IFocusLostListener
import de.jaldetro.games.pandemic.uiHelper.InGameActivityBase
import de.jaldetro.games.pandemic.uiHelper.charts.ChartHelper
import de.jaldetro.games.pandemic.uiHelper.charts.ChartType
import de.jaldetro.games.pandemic.uiHelper.interfaces.IMapActivity
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.max
import kotlin.math.min

/**
 * Intent for a normal visit; AFTER_GAME_OVER is then absent and read as false.
 */
fun getMapActivityIntent(context: Context) = Intent(context, MapActivity::class.java)

/**
 * Variant that sets AFTER_GAME_OVER; onCreate copies the extra into afterGameOver.
 */
fun getMapActivityIntent(context: Context, afterGameOver: Boolean) = Intent(context, MapActivity::class.java).putExtra(MapActivity.AFTER_GAME_OVER, afterGameOver)

class MapActivity : InGameActivityBase(), IMapActivity {

    private var afterGameOver = false
    // Assigned in displayMapView during onCreate. Every JavaScript call goes through it, so
    // nothing may use it before onCreate has run.
    private lateinit var mapWebView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        afterGameOver = intent.getBooleanExtra(AFTER_GAME_OVER, false)

        // initializeUi sets the content view, so it must run before any findViewById here and
        // before displayMapView.
        initializeUi()
        val fragmentContainer: View = findViewById(R.id.fragmentContainer)
        // Detail fragments stay hidden until showFragment makes this container visible.
        fragmentContainer.visibility = View.GONE

        title = game.scenarioName

        displayMapView()

        // The flag is cleared before the events screen opens, so a later creation of this activity
        // does not open it again.
        if (game.eventManager.forceShow) {
            game.eventManager.forceShow = false
            startActivityWithoutSave(getEventsActivityIntent(this))
        }

        // Runs each time the activity is created while the game is on day 1, writing that day's
        // data to the database.
        if (game.day == 1) {
            Log.i(TAG, "There are ${game.eventManager.getEvents().size} events.")
            game.addFirstDayDataToDatabase()
        }

        // Ads are handed to the in-app purchases helper, together with the ad view ID and this
        // activity.
        setUpPlayStoreActions()
    }

    private fun setUpPlayStoreActions() {
        getInAppPurchases().manageAds(R.id.adViewMap, this)
    }

    override fun onResume() {
        super.onResume()
        // Redraws counters and markers from game on every return, e.g. after hiring scientists in
        // another screen. This also runs the game-over check in updateNextDay.
        updateUi()
    }

    override fun onPause() {
        super.onPause()
        // Copies the map's current zoom and centre into game whenever the screen is left. The
        // values arrive later, through the evaluateJavascript callbacks.
        saveMapPosition()
    }

    override fun onBackPressed() {
        // Back behaves like the quit button: an active game is saved, and the start screen opens.
        quitGame()
    }

    override fun getHelpClassName(): String {
        // The help topic follows a visible fragment that implements IFocusLostListener; otherwise
        // it is the map screen itself.
        for (item: Fragment in supportFragmentManager.fragments) {
            if ((item is IFocusLostListener) && item.isVisible) {
                return item::class.java.simpleName
            }
        }

        return MapActivity::class.java.simpleName
    }

    private fun displayMapView() {
        mapWebView = findViewById(R.id.mapView)
        // map.html runs JavaScript and is loaded from a file URL. addJavascriptInterface exposes
        // this activity's @JavascriptInterface methods to that page under the name Android.
        mapWebView.settings.javaScriptEnabled = true
        mapWebView.settings.allowFileAccess = true
        mapWebView.settings.allowUniversalAccessFromFileURLs = true
        mapWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        mapWebView.addJavascriptInterface(this, "Android")

        mapWebView.webViewClient = object : WebViewClient() {
            // Data is sent only after the page has finished loading, because loadMap and centerMap
            // are defined by the page.
            override fun onPageFinished(view: WebView, url: String) {
                val citiesConnections = getCitiesConnections()
                val citiesData = getCitiesData()
                val latBounds1 = game.latBounds1
                val latBounds2 = game.latBounds2

                // The JSON arrays are embedded in single-quoted JavaScript string literals.
                // Display names pass through getCityNameForMap first, which replaces apostrophes.
                mapWebView.evaluateJavascript("javascript:loadMap('${game.map}', '$citiesConnections', '$citiesData', $latBounds1, $latBounds2)") { }
                // Restores the position that saveMapPosition last stored in game.
                mapWebView.evaluateJavascript("javascript:centerMap(${game.defaultLatitude}, ${game.defaultLongitude}, ${game.defaultZoomLevel})") { }
            }
        }

        mapWebView.loadUrl("file:///android_asset/map.html")
        mapWebView.setOnTouchListener(object : View.OnTouchListener {
            val TAG = "MapActivity"

            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                var mustRedraw = false
                // Only a fresh touch-down closes open detail fragments; moves and releases pass
                // straight through. The type check skips closing when the touched view itself
                // listens for focus loss.
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    if (view !is IFocusLostListener) {
                        mustRedraw = doFragmentFocusLost()
                    }
                }
                Log.i(TAG, "Must redraw: $mustRedraw")
                // Closed fragments may have changed city or connection state, so markers and
                // connections are redrawn on the UI thread.
                if (mustRedraw) {
                    runOnUiThread {
                        redrawCitiesMarkers()
                        redrawCityConnections()
                    }
                }
                // Hands the event on to the touched view so the WebView still receives the
                // gesture. With a null view, the touch counts as consumed.
                return view?.onTouchEvent(event) ?: true
            }
        })
    }

    private fun initializeUi() {
        this.setContentView(R.layout.activity_map)
        initializeShowCityListButton()
        initializeShowVirusListButton()
        initializeShowCostOverviewButton()
        initializeShowGeneralResearchView()
        initializeShowGeneralDashboardView()
        initializeShowHireScientistsButton()
        initializeShowEventsListButton()
        initializeNextDayButton()
        initializeQuitButton()
        initializeCenterMapButton()
        initializeChartsButton()
    }

    private fun initializeShowCityListButton() {
        val showCityListButton: Button = findViewById(R.id.showCitiesList)
        showCityListButton.setOnClickListener {
            val i = Intent(this, CityListActivity::class.java)
            startActivityWithoutSave(i)
        }
    }

    private fun initializeShowVirusListButton() {
        val showVirusListButton: Button = findViewById(R.id.showVirusesList)
        showVirusListButton.setOnClickListener {
            val i = Intent(this, VirusListActivity::class.java)
            startActivityWithoutSave(i)
        }
    }

    private fun initializeShowCostOverviewButton() {
        val showCostOverviewButton: Button = findViewById(R.id.showCostOverview)
        showCostOverviewButton.setOnClickListener {
            val i = Intent(this, FinancesOverviewActivity::class.java)
            startActivityWithoutSave(i)
        }
    }

    private fun initializeShowGeneralResearchView() {
        val showGeneralResearchOverview: Button = findViewById(R.id.showGeneralResearchOverview)
        showGeneralResearchOverview.setOnClickListener {
            val curFr = GeneralResearchFragment()
            showFragment(curFr)
        }
    }

    private fun initializeShowGeneralDashboardView() {
        val showGeneralDashboardOverview: Button = findViewById(R.id.showGeneralDashboardOverview)
        showGeneralDashboardOverview.setOnClickListener {
            val curFr = GeneralDashboardFragment()
            showFragment(curFr)
        }
    }

    private fun initializeShowHireScientistsButton() {
        val showHireScientistsButton: Button = findViewById(R.id.showHireScientists)
        showHireScientistsButton.setOnClickListener {
            val i = Intent(this, HireScientistsActivity::class.java)
            startActivityWithoutSave(i)
        }
    }

    private fun initializeShowEventsListButton() {
        val showEventsButton: Button = findViewById(R.id.showEvents)
        showEventsButton.setOnClickListener {
            startActivityWithoutSave(getEventsActivityIntent(this))
        }
    }

    private fun initializeNextDayButton() {
        val nextDateButton: Button = findViewById(R.id.nextDayButton)
        nextDateButton.setOnClickListener { view ->
            if (!game.isActive())
                showGameOver()
            else
                nextDay(view)
        }
    }

    private fun initializeQuitButton() {
        val quitButton: Button = findViewById(R.id.quitButton)
        quitButton.setOnClickListener {
            quitGame()
        }
    }

    private fun initializeCenterMapButton() {
        // These values are read once, when the button is set up. The button therefore returns to
        // the scenario's initial view, not to the saved default position used on load.
        val latitude = game.initialLatitude
        val longitude = game.initialLongitude
        val zoom = game.initialZoomLevel
        val centerMapButton: Button = findViewById(R.id.centerMapButton)
        centerMapButton.setOnClickListener {
            mapWebView.evaluateJavascript("javascript:centerMap(${latitude}, ${longitude}, ${zoom})") { }
        }
    }

    private fun initializeChartsButton() {
        val chartsButton: Button = findViewById(R.id.chartsButton)
        chartsButton.setOnClickListener {
            val curFr = GeneralChartFragment()
            var arguments = Bundle()
            // The chart fragment receives the chart type as an ordinal in its arguments, so the
            // order of ChartType entries matters.
            arguments.putInt(ChartHelper.ARG_CHART_TYPE, ChartType.MAP.ordinal)
            curFr.arguments = arguments
            showFragment(curFr)
        }
    }

    // WebView calls interface methods off the UI thread, so the fragment work is posted to it. The
    // !! throws if the page sends a name that is not in game.cities.
    @JavascriptInterface
    fun showCityDetails(cityName: String) {
        runOnUiThread {
            val city = game.cities.find { it.name == cityName }!!
            showCityDetailsFragment(city.name)
        }
    }

    // Same pattern for a tapped connection: both names must match cities in game.cities.
    @JavascriptInterface
    fun showCityConnection(cityName1: String, cityName2: String) {
        runOnUiThread {
            val city1 = game.cities.find { it.name == cityName1 }!!
            val city2 = game.cities.find { it.name == cityName2 }!!
            showCityConnectionDetailsFragment(city1.name, city2.name)
        }
    }

    private fun showCityDetailsFragment(cityName: String) {
        Log.i(TAG, "showCityDetailsFragment clicked.")
        val curFr = CityDetailsFragment()
        curFr.setCityToShow(cityName)
        showFragment(curFr)
    }

    private fun showCityConnectionDetailsFragment(cityName1: String, cityName2: String) {
        Log.i(TAG, "showCityConnectionDetailsFragment clicked.")
        val curFr = CityConnectionDetailsFragment()
        curFr.setCitiesToShowConnection(cityName1, cityName2)
        showFragment(curFr)
    }

    // replace removes whatever fragment is already in the container, so one detail panel at most
    // is shown at a time.
    private fun showFragment(targetFragment: Fragment) {
        val fragmentContainer: View = findViewById(R.id.fragmentContainer)
        fragmentContainer.visibility = View.VISIBLE
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragmentContainer, targetFragment)
            .setTransition(FragmentTransaction.TRANSIT_NONE)
            .commit()
    }

    private fun updateUi() {
        updateDay()
        updateScientists()
        updateMoney()
        updateInfected()
        updateDeaths()
        updateNextDay()
        redrawCitiesMarkers()
        redrawCityConnections()
    }

    private fun updateNextDay() {
        // The state check makes the switch happen once. After GAME_OVER is set, later resumes skip
        // this even while checkIfGameOver stays true.
        if (game.checkIfGameOver() && game.gameState == GameState.ACTIVE) {
            game.gameState = GameState.GAME_OVER
            showGameOver()
        }
    }

    private fun showGameOver() {
        // Finishing first leaves this map screen off the back stack of the game-over screen.
        finishAndRemoveTask()
        startActivityWithoutSave(getGameOverActivityIntent(this))
    }

    private fun updateDay() {
        val counter = findViewById<TextView>(R.id.dayCounter)
        counter.text = game.day.toString()
    }

    private fun updateScientists() {
        val scientistsCounter = findViewById<TextView>(R.id.scientistsCounter)
        scientistsCounter.text =
            game.player.availableScientists.toString() + resources.getString(R.string.slash) + game.getTotalScientists().toString()
    }

    private fun updateMoney() {
        val moneyCounter = findViewById<TextView>(R.id.moneyCounter)
        moneyCounter.text = game.player.money.toString()
    }

    private fun updateInfected() {
        val infectedCounter = findViewById<TextView>(R.id.infectedCounter)
        infectedCounter.text = game.calculateSumOfKnownTotalInfected().toString()
    }

    private fun updateDeaths() {
        val deathsCounter = findViewById<TextView>(R.id.deathsCounter)
        deathsCounter.text = game.getDeathToll().toString()
    }

    private fun nextDay(view: View) {
        val activity = this

        // A false result is reported to the player as insufficient funds, and nothing is redrawn.
        if (game.nextDay(activity)) {
            Snackbar.make(view, resources.getString(R.string.advance_next_day), Snackbar.LENGTH_LONG)
                .show()

            updateUi()

            // When events occurred, the events screen opens, and onPause saves the map position as
            // this screen is left. Otherwise the position is saved here directly.
            if (game.eventManager.gotEvents()) {
                startActivityWithoutSave(getEventsActivityIntent(activity))
            } else {
                // Store the current map display position in the current game.
                saveMapPosition()
            }
        } else {
            val alertDialog = AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(resources.getString(R.string.insufficient_funds))
                .setMessage(resources.getString(R.string.insufficient_funds_message))
                .setPositiveButton(resources.getString(R.string.ok)) { _, _ ->
                    // Nothing happens, just close the dialog.
                }
                .create()

            alertDialog.show()
        }
    }

    // Green (#5DFF00) if city has no known infected at the moment
    // Yellow (#EEFF24) if city has up to 99 infected at the moment
    // Red (#FF2D00) if city has at least 100 infected and an infection rate above 0.1
    // Orange (#FFA500) otherwise
    private fun calculateCityColor(city: City): String {
        val infectedCountInCity = city.calculateSumOfKnownCurrentlyInfected()
        val color: String =
            when {
              infectedCountInCity <= 0 -> {
                  UiGlobals.COLOR_GREEN
              }
              infectedCountInCity < 100 -> {
                  UiGlobals.COLOR_YELLOW
              }
              // Cities with 100 or more infected split on the infection rate. For example, 500
              // infected at rate 0.2 show red, and at rate 0.05 show orange.
              city.calculateKnownInfectionRate() > 0.1 -> {
                  UiGlobals.COLOR_RED
              }
              else -> {
                  UiGlobals.COLOR_ORANGE
              }
          }

        return color
    }

    private fun quitGame() {
        // Only an active game is saved and the database closed; after game over the screen is
        // simply left.
        if (game.gameState == GameState.ACTIVE) {
            game.saveGame(this)
            databaseHelper.closeDatabase()
            Log.i(TAG, "Close database on exit.")
        }

        finishAndRemoveTask()

        startActivityWithoutSave(getStartActivityIntent(this))
    }

    // Both redraw methods rebuild the full JSON from game on each call, so they reflect every
    // change without tracking what changed.
    internal fun redrawCityConnections() {
        mapWebView.evaluateJavascript("javascript:refreshCityConnections('${getCitiesConnections()}')") { }
    }

    internal fun redrawCitiesMarkers() {
        mapWebView.evaluateJavascript("javascript:refreshCityMarkers('${getCitiesData()}')") { }
    }

    // Builds one object per connection, holding both endpoints' coordinates and names plus the
    // lockdown enum's ordinal.
    private fun getCitiesConnections(): JSONArray {
        val jsonArray = JSONArray()

        for (cityConnection in game.cityConnections) {
            val jsonConnection = JSONObject()

            jsonConnection.put(CITY_1_LATITUDE, cityConnection.city1.latitude)
            jsonConnection.put(CITY_1_LONGITUDE, cityConnection.city1.longitude)
            jsonConnection.put(CITY_2_LATITUDE, cityConnection.city2.latitude)
            jsonConnection.put(CITY_2_LONGITUDE, cityConnection.city2.longitude)
            jsonConnection.put(CITY_1_NAME, cityConnection.city1.name)
            jsonConnection.put(CITY_2_NAME, cityConnection.city2.name)
            jsonConnection.put(CONNECTION_LOCKDOWN, cityConnection.lockdown.ordinal)
            jsonArray.put(jsonConnection)
        }

        return jsonArray
    }

    // Each feature carries the internal name, which showCityDetails matches against game.cities,
    // and a display name that is used only for the label.
    private fun getCitiesData(): JSONArray {
        val citiesFeaturesArray = JSONArray()

        for (city in game.cities) {
            val color = calculateCityColor(city)
            val cityFeature = JSONObject()
            cityFeature.put(CITY_LATITUDE, city.latitude)
            cityFeature.put(CITY_LONGITUDE, city.longitude)
            cityFeature.put(CITY_NAME, city.name)
            cityFeature.put(CITY_DISPLAY_NAME, getCityNameForMap(city.displayName))
            cityFeature.put(CITY_COLOR, color)
            cityFeature.put(CITY_LOCKDOWN, city.isLockdown)
            val cityRadius = calculateCityRadius(city)
            cityFeature.put(CITY_RADIUS, cityRadius)

            citiesFeaturesArray.put(cityFeature)
        }

        return citiesFeaturesArray
    }

    private fun getCityNameForMap(cityName: String): String {
        // Replaces apostrophes with backticks so they cannot end the single-quoted literal in the
        // evaluateJavascript calls. For example, "Xi'an" becomes "Xi`an".
        return cityName.replace("'", "`")
    }

    private fun saveMapPosition() {
        // evaluateJavascript delivers the JSON text of the returned value to the callback later.
        // Only text that parses as a Double updates the zoom.
        mapWebView.evaluateJavascript("javascript:getMapZoom()") { result ->
            if ((result != null) && (result != UiGlobals.NULL_STRING) && (result.isNotEmpty()) && (result.toDoubleOrNull() != null)) {
                game.defaultZoomLevel = result.toDouble()
            } else {
                Log.e(TAG, "Map zoom value is null or empty!!!")
            }
        }

        mapWebView.evaluateJavascript("javascript:getMapCenter()") { result ->
            if ((result != null) && (result != UiGlobals.NULL_STRING)) {
                // The centre comes back as a JSON object, parsed into MapCoordinates; its lat and
                // lng become the new default position.
                val latLon = Gson().fromJson(result, MapCoordinates::class.java)

                if (latLon != null) {
                    game.defaultLatitude = latLon.lat
                    game.defaultLongitude = latLon.lng
                } else {
                    Log.e(TAG, "Map coordinates are null!!!")
                }
            } else {
                Log.e(TAG, "Map coordinates returned by map is null!!!")
            }
        }
    }

    private fun calculateCityRadius(city: City): Long {
        // Gives two units of radius per 100 inhabitants, clamped to 20000..80000. For example, a
        // population of 2,000,000 gives 40000, 500,000 gives 10000 and is raised to 20000, and
        // 5,000,000 gives 100000 and is cut to 80000.
        var cityRadius: Long = max(city.population / 100 * 2, MINIMUM_CITY_RADIUS)
        cityRadius = min(cityRadius, MAXIMUM_CITY_RADIUS)

        return cityRadius
    }

    // Lets every listening fragment react to losing focus, and reports whether any of them changed
    // something so the caller knows whether to redraw. Every listener is called, even after one
    // has reported a change.
    internal fun doFragmentFocusLost(): Boolean {
        var changedControls = false

        supportFragmentManager.fragments.filterIsInstance<IFocusLostListener>().forEach {
            val hasChanged = it.onFocusLost()
            if (hasChanged) {
                changedControls = true
            }
        }

        supportFragmentManager.fragments.clear()

        return changedControls
    }

    // Asks each listening fragment to refresh. The scientists counter is updated for each fragment
    // that reports a change.
    override fun refreshData() {
        val fragments = supportFragmentManager.fragments

        for (item: Fragment in fragments) {
            if ((item is IFocusLostListener) && (item.refreshData()))
                updateScientists()
        }
    }

    override fun refreshMoney() {
        updateMoney()
    }

    override fun showMapMenu(): Boolean {
        return false
    }

    companion object {
        private const val TAG = "MapActivity"
        /**
         * Bounds applied by calculateCityRadius.
         */
        private const val MINIMUM_CITY_RADIUS: Long = 20000
        private const val MAXIMUM_CITY_RADIUS: Long = 80000
        /**
         * Keys of the JSON objects sent to map.html. CONNECTION_LOCKDOWN and CITY_LOCKDOWN share
         * the text "lockdown" but are used in different arrays.
         */
        private const val CITY_DISPLAY_NAME = "displayName"
        private const val CITY_NAME = "name"
        private const val CITY_LONGITUDE = "lon"
        private const val CITY_LATITUDE = "lat"
        private const val CITY_1_LONGITUDE = "lon1"
        private const val CITY_1_LATITUDE = "lat1"
        private const val CITY_2_LONGITUDE = "lon2"
        private const val CITY_2_LATITUDE = "lat2"
        private const val CITY_1_NAME = "cityName1"
        private const val CITY_2_NAME = "cityName2"
        private const val CONNECTION_LOCKDOWN = "lockdown"
        private const val CITY_LOCKDOWN = "lockdown"
        private const val CITY_RADIUS = "radius"
        private const val CITY_COLOR = "color"
        /**
         * Intent extra key shared by getMapActivityIntent and onCreate.
         */
        const val AFTER_GAME_OVER = "after_game_over"
    }
}
