/*
 * Lets the player pick a scenario and a game difficulty from two spinners, then open the matching
 * online leaderboard for days survived or for death toll. onCreate fills both spinners before it
 * calls loadLeaderboardData, because that call reads the current selections to build
 * leaderboardModel through getLeaderboardData. Each leaderboard button rebuilds leaderboardModel
 * and then calls startSignInIntent with that board's request code. doTask maps such a code to the
 * board ID and response code that showLeaderboard needs. keyScenariosListArray runs in step with
 * the scenario spinner, so a spinner position indexes the scenario key directly.
 */
package de.jaldetro.games.pandemic.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.GameDifficulty
import de.jaldetro.games.pandemic.model.JsonReader
import de.jaldetro.games.pandemic.scenarioModel.ScenarioConfigurationModel
import de.jaldetro.games.pandemic.uiHelper.HighScoreActivityBase
import java.util.Locale

class HighScoresActivity : HighScoreActivityBase() {

    companion object {
        private const val TAG = "HighScoresActivity"
    }

    /**
     * Holds scenario keys in the same order as the localized names in the scenario spinner.
     * getScenario indexes this list with the spinner position, so both lists must be filled
     * together and never reordered.
     */
    private val keyScenariosListArray = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_high_scores)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // Reloading just before the request picks up any spinner change made since onCreate.
        // Without it, the leaderboard would use the scenario and difficulty selected at startup.
        findViewById<Button>(R.id.showLeaderboardDays).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadLeaderboardData()
                startSignInIntent(leaderboardModel.leaderboardDaysRequest)
            }
        })
        findViewById<Button>(R.id.showLeaderboardDeathToll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadLeaderboardData()
                startSignInIntent(leaderboardModel.leaderboardDeathsRequest)
            }
        })
        // Order matters: both spinners need an adapter and a selection before loadLeaderboardData
        // reads selectedItemPosition and selectedItem.
        loadScenarioData()
        loadGameDifficultyData()
        loadLeaderboardData()
    }

    override fun blockSubmitButton() {

    }

    /**
     * Maps a request code back to the leaderboard it was issued for. A code that matches neither
     * board is only logged.
     */
    override fun doTask(requestCode: Int) {
        if(requestCode == leaderboardModel.leaderboardDaysRequest){
            showLeaderboard(leaderboardModel.leaderboardDaysID, leaderboardModel.leaderboardDaysResponse)
        }else if(requestCode == leaderboardModel.leaderboardDeathsRequest){
            showLeaderboard(leaderboardModel.leaderboardDeathsID, leaderboardModel.leaderboardDeathsResponse)
        }else{
            Log.i(TAG, "NO task for the request code " + requestCode + "!")
        }
    }

    private fun loadLeaderboardData(){
        leaderboardModel = getLeaderboardData(getScenario(), getGameDifficulty())
    }

    private fun loadScenarioData() {
        val scenarioNamesList = mutableListOf<String>()
        for (scenarioModel in getListOfScenarios()) {
            // Turns the scenario name into a string resource name, e.g. "Big City" becomes
            // "big_city". getIdentifier returns 0 when no such string exists, and getString(0)
            // then throws.
            var lowerCaseScenarioName = scenarioModel.name.replace(" ", "_").toLowerCase(Locale.ENGLISH)
            val id = resources.getIdentifier(lowerCaseScenarioName, "string", packageName)
            val scenarioName = resources.getString(id)
            scenarioNamesList.add(scenarioName)
            // Stores the normalized key rather than the localized text, so the leaderboard lookup
            // does not depend on the device language.
            keyScenariosListArray.add(scenarioModel.name.replace(" ", "_").toLowerCase(Locale.ENGLISH))
        }
        val scenariosListAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, scenarioNamesList)
        scenariosListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val scenarioSpinner = findViewById<Spinner>(R.id.scenarioSpinner)
        scenarioSpinner.adapter = scenariosListAdapter
        findViewById<Spinner>(R.id.scenarioSpinner).setSelection(0)
    }

    private fun loadGameDifficultyData(){
        val gameDifficultyList = mutableListOf<String>()
        val gameDifficultyArray = GameDifficulty.values()
        for (gameDifficulty in gameDifficultyArray){
            val gameDifficultyName = getString(gameDifficulty.value)
            gameDifficultyList.add(gameDifficultyName)
        }
        val gameDifficultyAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, gameDifficultyList)
        gameDifficultyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val gameDifficultySpinner = findViewById<Spinner>(R.id.gameDifficultySpinner)
        gameDifficultySpinner.adapter = gameDifficultyAdapter
        findViewById<Spinner>(R.id.gameDifficultySpinner).setSelection(0)
    }

    private fun getListOfScenarios() : List<ScenarioConfigurationModel>{
        val assetManager = application.assets
        val serializedScenarios = JsonReader.readScenariosModel(assetManager, "scenarios/scenarios.json")
        return serializedScenarios.scenarios
    }

    private fun getScenario() : String{
        // Looks up the key by spinner position, so at least one scenario must have been loaded.
        return keyScenariosListArray[findViewById<Spinner>(R.id.scenarioSpinner).selectedItemPosition]
    }

    /**
     * Recovers the enum from the displayed text by comparing each difficulty's localized string
     * with the spinner's selected item. The first match wins, and EASY is returned if none
     * matches. The loop walks the same values() order that loadGameDifficultyData used to fill the
     * spinner.
     */
    private fun getGameDifficulty() : GameDifficulty {
        var gameDifficultyArray = GameDifficulty.values()
        var selectedGameDifficulty: GameDifficulty = GameDifficulty.EASY
        for (gameDifficulty in gameDifficultyArray){
            val foundDifficulty = applicationContext.getString(gameDifficulty.value)
            if (foundDifficulty == findViewById<Spinner>(R.id.gameDifficultySpinner).selectedItem.toString()){
                return gameDifficulty
            }
        }
        return selectedGameDifficulty
    }

}

/**
 * Builds an explicit Intent for this screen; the caller starts it.
 */
fun getHighScoreActivityIntent(context: Context) = Intent(context, HighScoresActivity::class.java)
