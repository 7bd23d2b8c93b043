package de.jaldetro.games.pandemic.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat

import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.database.getDatabaseHelper
import de.jaldetro.games.pandemic.database.initializeDatabaseHelper
import de.jaldetro.games.pandemic.model.GameDifficulty
import de.jaldetro.games.pandemic.model.getGame
import de.jaldetro.games.pandemic.model.ModelException
import de.jaldetro.games.pandemic.persistentModel.getGameFile
import de.jaldetro.games.pandemic.persistentModel.getListOfScenarios
import de.jaldetro.games.pandemic.persistentModel.loadGame
import de.jaldetro.games.pandemic.persistentModel.savedGameExists
import de.jaldetro.games.pandemic.persistentModel.scenarioNameToFileBaseName
import de.jaldetro.games.pandemic.uiHelper.GameStarterHelper
import de.jaldetro.games.pandemic.uiHelper.GlobalActivityBase
import de.jaldetro.games.pandemic.uiHelper.InAppPurchases
import de.jaldetro.games.pandemic.uiHelper.ScenarioSpinnerAdapter

import java.util.Locale
import kotlin.system.exitProcess

/**
 * Start screen: chooses scenario and difficulty, starts or loads a game, and shows the
 * purchase-dependent background and ads.
 */
class StartActivity: GlobalActivityBase() {

    companion object {
        private const val TAG = "StartActivity"

        // Pages opened from the start screen
        private const val HELP_START_PAGE = "Home"
        private const val TUTORIALS = "tutorials"
        private const val CREDITS = "credits"
        private const val PRIVACY = "privacy"
        private const val IMPRINT = "imprint"

        // Resource type of the scenario icons
        private const val DRAWABLE = "drawable"

        // File sharing
        private const val AUTHORITY = "de.jaldetro.games.pandemic.fileProvider"
        private const val FILE_TYPE = "text/*"

        // Hidden feature activation
        private const val TAPS_TO_SHOW_SHARE_SAVED_GAME = 5

    }

    // View elements
    private lateinit var scenariosAdapter: ScenarioSpinnerAdapter

    // Indexes for scenario names to be loaded from strings.xml
    private val keyScenariosListArray: MutableList<String> = mutableListOf()

    /**
     * Starts at 1, so with TAPS_TO_SHOW_SHARE_SAVED_GAME = 5 the first four taps count up to 5 and
     * the fifth tap reveals the share button. The counter is never reset, so every later tap keeps
     * the button shown.
     */
    var devModeCounter = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_start)

        // Set game background image
        val inAppPurchases: InAppPurchases = getInAppPurchases()
        findViewById<ImageView>(R.id.imageView).setImageResource(UiGlobals.getBackground(inAppPurchases))

        // Show app version on bottom
        showAppVersion()

        // Initialize the database helper in the background at application start up
        Thread(Runnable {
            // The helper is created off the UI thread; loadDatabase later calls
            // getDatabaseHelper() on it.
            initializeDatabaseHelper()
        }).start()

        // Initialize scenario list
        initializeScenariosList()

        // Initialize scenario difficulty list
        initializeGameDifficultyList()

        // Bind button click functions
        findViewById<AppCompatButton>(R.id.startGameButton).setOnClickListener{ startNewGame() }
        findViewById<AppCompatButton>(R.id.loadGameButton).setOnClickListener { loadGame() }
        findViewById<Button>(R.id.helpButton).setOnClickListener {
            startActivity(getHelpActivityIntent(this, HELP_START_PAGE, false)) }
        findViewById<Button>(R.id.tutorialsButton).setOnClickListener {
            startActivity(getTutorialActivityIntent(this, TUTORIALS)) }
        findViewById<Button>(R.id.creditsButton).setOnClickListener {
            startActivity(getWebInfoActivityIntent(this, CREDITS)) }
        findViewById<AppCompatButton>(R.id.privacyButton).setOnClickListener {
            startActivity(getWebInfoActivityIntent(this, PRIVACY)) }
        findViewById<Button>(R.id.imprintButton).setOnClickListener {
            startActivity(getWebInfoActivityIntent(this, IMPRINT)) }
        findViewById<Button>(R.id.showHighScoresButton).setOnClickListener {
            startActivity(getHighScoreActivityIntent(this)) }
        findViewById<Button>(R.id.quitGameButton).setOnClickListener {
            // The task goes to the background before the process is killed, so no activity is left
            // on screen while it ends.
            moveTaskToBack(true)
            // This ends the whole process, including any background load thread still running.
            exitProcess(0) }
        findViewById<Button>(R.id.goToGameShop).setOnClickListener {
            startActivity(getGameShopActivityIntent(this)) }

        // Check if a saved game exists (enable load button)
        enableLoadButton()

        //Sets up purchase and ad actions
        setUpPlayStoreActions()
    }

    /**
     * The scenario list is rebuilt here so that a scenario pack or custom scenarios bought in the
     * shop show up on return.
     */
    override fun onResume() {
        super.onResume()

        //Make sure that we initialize the purchase part if the user went to the purchase panel and
        //did purchases. When returning to the start activity, the start activity will be on top of
        //stack again.
        setUpPlayStoreActions()

        // Initialize scenario list
        initializeScenariosList()
    }

    private fun setUpPlayStoreActions() {
        getInAppPurchases().manageAds(R.id.adView, this)
    }

    /**
     * Initialize the spinner to load scenarios
     */
    private fun initializeScenariosList() {
        // Variables to hold scenario name and integer code of the icon
        var scenarios: MutableList<String> = mutableListOf()
        var icons: MutableList<Int> = mutableListOf()

        // The keys are rebuilt together with the spinner entries
        keyScenariosListArray.clear()

        // Go through all scenarios and add them individually to their arrays
        for (scenario in getListOfScenarios(assets)) {

            // Create the string identificator for the given scenario name
            var scenarioName = scenario.name.replace(" ", "_")
            // A fixed English locale keeps the key independent of the device language, whose case
            // rules can change letters such as "I".
            scenarioName = scenarioName.lowercase(Locale.ENGLISH)

            // Make sure the scenario is available
            if (isScenarioAvailable(scenarioName)) {

                // Get the name as string
                scenarios.add(resources.getString(resources.getIdentifier(
                    scenarioName, "string", packageName
                )))
                // The key is added at the same index as the display name, keeping both lists
                // aligned.
                keyScenariosListArray.add(scenarioName)
                icons.add(resources.getIdentifier(scenario.icon, DRAWABLE, packageName))
            }
        }

        // Load the adapter with content
        scenariosAdapter = ScenarioSpinnerAdapter(
            this, scenarios.toTypedArray(), icons.toTypedArray())
        findViewById<Spinner>(R.id.scenarioSpinner).adapter = scenariosAdapter

        // Declare what happens when something happens
        val context = this
        findViewById<Spinner>(R.id.scenarioSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // This runs for every selection, so the load button always reflects the saved game of
            // the shown scenario.
            override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                // After the selection changes, we enable the load game button. This will only be
                // enabled if there is a game saved for the current scenario.
                context.enableLoadButton()
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
                // Usually we will always have the starting scenario selected
                Log.i(TAG, "Nothing selected as scenario.")
                // Falls back to the first entry so that getScenarioName() has a valid position.
                findViewById<Spinner>(R.id.scenarioSpinner).setSelection(0)
            }
        }
    }

    /**
     * Check if a scenario is available
     */
    private fun isScenarioAvailable(scenarioName: String): Boolean {
        if (scenarioName == UiGlobals.CUSTOM_PANDEMIC && !getInAppPurchases().isCustomScenariosEnabled()) return false
        return !UiGlobals.PACK_I_SCENARIOS.contains(scenarioName) ||
                getInAppPurchases().isScenarioPackIEnabled()
    }

    /**
     * Populate the list of difficulties from the enum. This list should be linked to the enum
     * specified by GameDifficulty, which is a parameter of the game model
     */
    private fun initializeGameDifficultyList() {

        // Create lists
        val itemList: MutableList<String> = ArrayList()

        // Go through all difficulties defined in the game
        for (item in GameDifficulty.values()) {
            // The spinner order follows the enum order. getGameDifficulty() maps the shown text
            // back to the enum.
            itemList.add(getString(item.value))
        }

        // Create array adaptor
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item, itemList
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.gameDifficultySelection).adapter = adapter
    }

    /**
     * Enable the load game button if there is a saved game for the currently selected scenario.
     * Game save is done per scenario and not overwritten.
     */
    private fun enableLoadButton() {
        // Saved games are stored per scenario, so this has to be re-evaluated whenever the
        // selection changes.
        findViewById<AppCompatButton>(R.id.loadGameButton)
            .isEnabled = savedGameExists(filesDir, getScenarioName())
    }

    /**
     * This function is called at the launch of the activity and displays the
     * app version on the start page GUI
     */
    private fun showAppVersion() {

        // The pkg variable will store our package information
        @Suppress("DEPRECATION")
        val pkg = packageManager.getPackageInfo(packageName, 0)
        // For example, versionName "2.1" with version code 42 is shown as "V2.1B42".
        var version = pkg.versionName + "B"
        version += PackageInfoCompat.getLongVersionCode(pkg)

        // Reformat the version code with the leading V
        version = "V$version"

        // Set the version value to the corresponding TextView which should exist on the activity
        findViewById<TextView>(R.id.appVersion).text = version

        // Set the action on version string
        findViewById<TextView>(R.id.appVersion).setOnClickListener{
            if(devModeCounter < TAPS_TO_SHOW_SHARE_SAVED_GAME) devModeCounter++
            else {
                findViewById<Button>(R.id.sendSavedGameButton).visibility = View.VISIBLE
                findViewById<Button>(R.id.sendSavedGameButton)
                    .setOnClickListener{ shareFile() }
            }
        }
    }

    /**
     * Share the saved game of the selected scenario. If no saved game exists, a message is shown
     * instead.
     */
    internal fun shareFile() {
        // Get the saved game file of the selected scenario
        val intentFile = getGameFile(filesDir, getScenarioName())
        // Without this check getUriForFile would be asked for a file that does not exist; instead
        // the user gets a message.
        if (intentFile.exists()) {
            // Set URI for file
            val uri = FileProvider.getUriForFile(applicationContext, AUTHORITY, intentFile)

            // Build sharing intent
            val intentShareFile = Intent(Intent.ACTION_SEND)
            intentShareFile.type = FILE_TYPE
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri)
            // These flags grant the receiving app access to the content URI.
            intentShareFile.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent
                .FLAG_GRANT_WRITE_URI_PERMISSION

            // Share file
            startActivity(Intent.createChooser(intentShareFile, getString(R.string.share_saved_game)))
        } else UiGlobals.showMessage(findViewById(android.R.id.content), getString(R.string.no_file_to_share))
    }

    /**
     * Load the game and then start the map activity. The method call is run in background thread
     * and the UI becomes updated in foreground.
     */
    private fun loadGame() {

        // The key is read here on the UI thread because it comes from the spinner view; the thread
        // only uses this copy.
        val scenarioName: String = getScenarioName()
        if (savedGameExists(filesDir,scenarioName))
        {
            // As file I/O is involved, we run this in a thread in the background
            Thread(Runnable {
                try {
                    // Load game data
                    loadGame(resources, filesDir, scenarioName, this)

                    // After loading the game, make sure we have the correct database loaded already
                    loadDatabase(scenarioNameToFileBaseName(scenarioName))

                    // Open game activity
                    startActivity(getMapActivityIntent(this))
                } catch (error: ModelException) {
                    // Caught in the thread that throws it; the message is shown on the UI thread.
                    // Assumes every ModelException carries a message; a null message would throw here.
                    runOnUiThread { UiGlobals.showMessage(findViewById(android.R.id.content), error.message!!) }
                }
            }).start()
        } else UiGlobals.showMessage(findViewById(android.R.id.content), getString(R.string.no_saved_game))
    }

    /**
     * Start a new game with the selected scenario and difficulty.
     * If a custom scenario has been selected, then we will automatically proceed to the custom
     * scenario configuration activity.
     * Otherwise the game is started with the selected scenario and difficulty.
     */
    private fun startNewGame() {

        // Get scenario and difficulty selection
        var scenarioName = getScenarioName()
        Log.i(TAG, "Selected scenario is $scenarioName")

        // Go through the process of custom game creation
        if (UiGlobals.isGameCustom(scenarioName))
            startActivity(getCustomScenarioActivityIntent(this))
        else {
            // If the scenario is different than the custom scenario, we simply initialize the game
            val difficulty: GameDifficulty = getGameDifficulty()
            GameStarterHelper.startNewGame(scenarioName, difficulty, this)
        }
    }

    /**
     * Initialize the database for the loaded game and bring it in line with the saved game days.
     *
     * @param databaseName  Name of the database (scenario) for which to load the database
     */
    private fun loadDatabase(databaseName: String) {

        // Load the database for the selected scenario
        Log.i(TAG, "Load database $databaseName")
        // The database for this scenario is opened before its last day is compared with the saved
        // game.
        getDatabaseHelper().initializeDatabase(applicationContext, databaseName)

        // If the database has more days than the saved game, we remove the extra days
        if (getGame().day < getDatabaseHelper().getLastDay()) {
            Log.i(TAG, "Game day: ${getGame().day}; database day: ${getDatabaseHelper().getLastDay()}. " +
                "Remove extra database days."
            )
            getDatabaseHelper().syncDatabaseWithSavedGame(getGame().day)
        // If saved game and database do not have the same number of days, we log the discrepancy
        // and re-initialize the database
        } else if (! isSavedGameAndDatabaseDataSync()) {
            Log.i(TAG, "Game day: ${getGame().day}; database day: ${getDatabaseHelper().getLastDay()}. " +
                    "Re-initialize database.")
            GameStarterHelper.initializeDatabase(databaseName, this)
        } else {
            Log.i(TAG, "Database and saved game synchronized. All OK.")
        }
    }

    /**
     * Check if the data into saved game and data into database are synchronized day wise.
     *
     * @return  true if both the game and the database data has the same last day, false otherwise
     */
    private fun isSavedGameAndDatabaseDataSync() = getDatabaseHelper().getLastDay() == getGame().day

    /**
     * Return the game difficulty
     */
    private fun getGameDifficulty(): GameDifficulty {
        // EASY is returned if no enum string matches the selected text.
        var gameDifficulty = GameDifficulty.EASY
        for (options in GameDifficulty.values()) {
            // Matching uses the localized text, so it relies on the spinner having been filled
            // from the same string resources.
            if (applicationContext.getString(options.value) == findViewById<Spinner>
                (R.id.gameDifficultySelection).selectedItem.toString()) {
                gameDifficulty = options
                break
            }
        }
        return gameDifficulty
    }

    /**
     * Return scenario key name
     *
     * @return  Scenario name
     */
    private fun getScenarioName(): String
        = keyScenariosListArray[findViewById<Spinner>(R.id.scenarioSpinner).selectedItemPosition]
}
