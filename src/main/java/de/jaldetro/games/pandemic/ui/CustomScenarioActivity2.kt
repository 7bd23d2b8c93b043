/*
 * Lets the player choose viruses for a custom scenario on a given map, then writes that scenario
 * to a private file and starts a game from it. Map name, difficulty and initial money come from
 * the launching intent on first creation, and from the saved-instance bundle after recreation.
 * onSaveInstanceState writes them back to that bundle. A radio group swaps between a random and a
 * user selection fragment, remembered in currentFragment. On Start, generateScenario reads the
 * viruses from that fragment and fills a template read from assets. It serializes the result with
 * Gson and hands off to GameStarterHelper only if at least one virus was chosen.
 */
package de.jaldetro.games.pandemic.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.google.gson.Gson

import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.GameDifficulty
import de.jaldetro.games.pandemic.model.JsonReader
import de.jaldetro.games.pandemic.persistentModel.getScenarioFilePath
import de.jaldetro.games.pandemic.ui.fragments.RandomVirusSelectionFragment
import de.jaldetro.games.pandemic.ui.fragments.UserVirusSelectionFragment
import de.jaldetro.games.pandemic.uiHelper.GameStarterHelper
import de.jaldetro.games.pandemic.uiHelper.GlobalActivityBase
import de.jaldetro.games.pandemic.uiHelper.InitialMoney

class CustomScenarioActivity2 : GlobalActivityBase() {

    private lateinit var mapName: String
    private lateinit var difficulty: GameDifficulty
    /**
     * Holds the index field of an InitialMoney entry rather than an amount, kept as Long to match
     * the bundle type.
     */
    private var initialMoney = InitialMoney.INITIAL_0.index.toLong()
    /**
     * The fragment last passed to showFragment; the viruses getter casts it by the checked radio
     * button, so the two must agree.
     */
    private var currentFragment: Fragment? = null

    @SuppressLint("NonConstantResourceId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_scenario2)
        val iap = getInAppPurchases()
        val img = findViewById<ImageView>(R.id.imageView)
        img.setImageResource(UiGlobals.getBackground(iap))
        if (savedInstanceState != null) { // reconstruct from saved Instance
            mapName = savedInstanceState.getString(MAP_NAME)!!
            // The saved int is matched against each GameDifficulty value; if no entry matches, the
            // !! throws.
            difficulty = GameDifficulty.values().firstOrNull {
                it.value == savedInstanceState.getInt(
                    DIFFICULTY
                )
            }!!
            initialMoney = savedInstanceState.getLong(INITIAL_MONEY)
            Log.i(
                TAG, "Read from savedInstanceState - " + "mapName: " + mapName +
                        ", difficulty: " + difficulty.value + ", initialMoney: " + initialMoney
            )
        } else { // Read from calling intent and save values since rotations will use savedInstance in the future
            // A missing extra falls back to EASY's value; an int that matches no entry throws via
            // !!.
            difficulty = GameDifficulty.values().firstOrNull {
                it.value ==
                        intent.getIntExtra(
                            DIFFICULTY, GameDifficulty.EASY.value
                        )
            }!!
            // The MAP_NAME extra is required; without it this throws NullPointerException.
            mapName = intent.getStringExtra(MAP_NAME)!!
            val initialInt = intent.getIntExtra(INITIAL_MONEY, InitialMoney.INITIAL_0.index)
            // The extra is used as a position in InitialMoney.values(), e.g. 2 selects the third
            // entry and stores its index; out-of-range values throw.
            initialMoney = InitialMoney.values()[initialInt].index.toLong()
            Log.i(
                TAG, "Read from intent - " + "mapName: " + mapName +
                        ", difficulty: " + difficulty.value + ", initialMoney: " + initialMoney
            )
        }
        setTitle(R.string.custom_virus_selection)
        initializeRadioButtons()
        initializeButtons()
        // The random selection fragment is shown at start; later swaps come from the radio group
        // listener.
        showFragment(RandomVirusSelectionFragment())
        setUpPlayStoreActions()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(MAP_NAME, mapName)
        outState.putInt(DIFFICULTY, difficulty.value)
        outState.putLong(INITIAL_MONEY, initialMoney)
        Log.i(
            TAG,
            "Saved mapName: " + mapName + ", difficulty: " + difficulty.value + ", initialMoney: " + initialMoney
        )
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState)
    }

    private fun setUpPlayStoreActions() {
        val iap = getInAppPurchases()
        iap.manageAds(R.id.adView, this)
    }

    private fun initializeButtons() {
        val startGame = findViewById<AppCompatButton>(R.id.startGameButton)
        startGame.setOnClickListener {
            // The game starts only when generateScenario reports that the scenario file was
            // written.
            if (generateScenario())
                GameStarterHelper.startNewGameDirectly(CUSTOMIZED_SCENARIO_TEMPLATE, difficulty, this)
        }
    }

    private fun showFragment(selectionFragment: Fragment) {
        currentFragment = selectionFragment
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.selectionFragment, selectionFragment)
            .setTransition(FragmentTransaction.TRANSIT_NONE)
            .commit()
    }

    private fun initializeRadioButtons() {
        val radioGroup = findViewById<RadioGroup>(R.id.selectionRadioGroup)
        // Only the two known ids swap fragments; any other id leaves the current one in place.
        radioGroup.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            when (checkedId) {
                R.id.radioRandom -> showFragment(RandomVirusSelectionFragment())
                R.id.radioCustom -> showFragment(UserVirusSelectionFragment())
            }
        }
    }

    private fun generateScenario(): Boolean {
        val viruses = viruses
        // An empty selection shows a message on the content view and aborts without writing a
        // file.
        if (viruses.isEmpty()) {
            val v = findViewById<View>(android.R.id.content)
            val message = getString(R.string.one_virus_minimum)
            UiGlobals.showMessage(v, message)
            return false
        }
        val scenarioFilePath = getScenarioFilePath(CUSTOMIZED_SCENARIO_TEMPLATE)
        // The template is loaded from assets, and the following lines overwrite the fields chosen
        // here.
        val scenario = JsonReader.readScenarioModel(assets, scenarioFilePath)
        scenario.viruses = viruses
        // The path is built from the map name, e.g. "europe" gives "maps/europe.json".
        scenario.map = "maps/$mapName.json"
        scenario.money = initialMoney
        scenario.revenueModifier = 1.0
        val json = Gson().toJson(scenario)
        Log.i(TAG, "Custom scenario wil be written in file: $CUSTOMIZED_SCENARIO")
        // MODE_PRIVATE replaces any earlier file of this name; use closes the stream even if the
        // write throws.
        openFileOutput(CUSTOMIZED_SCENARIO, MODE_PRIVATE).use { os -> os.write(json.toByteArray()) }
        return true
    }

    private val viruses: List<String>
        get() {
            val radioGroup = findViewById<RadioGroup>(R.id.selectionRadioGroup)
            val activeButtonId = radioGroup.checkedRadioButtonId
            // If no button is checked, the id is -1 and the list is empty, so generateScenario
            // refuses. A currentFragment of the wrong type throws ClassCastException.
            return when (activeButtonId) {
                R.id.radioRandom -> {
                    val random = currentFragment as RandomVirusSelectionFragment
                    random.getViruses()
                }
                R.id.radioCustom -> {
                    val user = currentFragment as UserVirusSelectionFragment
                    user.getViruses()
                }
                else -> ArrayList()
            }
        }

    companion object {
        private const val TAG = "CustomScenarioActivity2"
        /**
         * These keys are shared by the launching intent extras and the saved-instance bundle.
         */
        const val MAP_NAME = "map_name"
        const val DIFFICULTY = "game_difficulty"
        const val INITIAL_MONEY = "initial_money"
        private const val CUSTOMIZED_SCENARIO = "custom_pandemic.pandemic"
        private const val CUSTOMIZED_SCENARIO_TEMPLATE = "custom_pandemic"
    }
}
