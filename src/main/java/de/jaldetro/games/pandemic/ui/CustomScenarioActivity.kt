package de.jaldetro.games.pandemic.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatButton
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.GameDifficulty
import de.jaldetro.games.pandemic.persistentModel.getListOfMaps
import de.jaldetro.games.pandemic.uiHelper.GlobalActivityBase
import de.jaldetro.games.pandemic.uiHelper.InitialMoney
import de.jaldetro.games.pandemic.uiHelper.ScenarioSpinnerAdapter
import java.util.Locale

class CustomScenarioActivity : GlobalActivityBase() {
    private lateinit var scenariosAdapter: ScenarioSpinnerAdapter
    /**
     * Index-aligned with the map spinner items, because both are appended in the same branch of
     * initializeMapList.
     */
    private val keyScenariosListArray = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_scenario)
        val inAppPurchases = getInAppPurchases()
        val backgroundView = findViewById<ImageView>(R.id.imageView)
        // The background image depends on the user's in-app purchases.
        backgroundView.setImageResource(UiGlobals.getBackground(inAppPurchases))
        setTitle(R.string.customize_general)
        initializeMapList()
        initializeGameDifficultyList()
        initializeMoneySelection()
        initializeButtons()
        setUpPlayStoreActions()
    }

    private fun setUpPlayStoreActions() {
        getInAppPurchases().manageAds(R.id.adView, this)
    }

    private fun initializeMapList() {
        val mapNames = ArrayList<String>()
        val iconIds = ArrayList<Int>()
        val assetManager = this.assets
        for (map in getListOfMaps(assetManager)) {
            Log.i(TAG, "map: ${map.name}")
            // Spaces become underscores and the result is lowercased, so a name like "New Map"
            // becomes "new_map". Locale.ENGLISH keeps the lowercasing independent of the device
            // locale, for example of Turkish dotted and dotless i rules.
            val mapKey = map.name.replace(" ", "_").lowercase(Locale.ENGLISH)
            if (isMapAvailable(mapKey)) {
                Log.i(TAG, "mapKey=$mapKey")
                // getIdentifier returns 0 when no string resource has this name, and getString(0)
                // then throws. Each available map therefore needs a string resource named exactly
                // like its key.
                val mapId: Int = resources.getIdentifier(mapKey, "string", packageName)
                val mapName = resources.getString(mapId)
                mapNames.add(mapName)
                keyScenariosListArray.add(mapKey)
                // A missing drawable yields icon id 0 here rather than an exception.
                iconIds.add(resources.getIdentifier(map.icon, DRAWABLE, packageName))
            }
        }
        val mapStringArray = mapNames.toTypedArray()
        val mapIconsArray = iconIds.toTypedArray()
        scenariosAdapter = ScenarioSpinnerAdapter(this, mapStringArray, mapIconsArray)
        val mapSelector = findViewById<Spinner>(R.id.mapSpinner)
        mapSelector.adapter = scenariosAdapter
    }

    private fun isMapAvailable(mapKey: String): Boolean {
        Log.i(TAG, "mapKey: $mapKey | Pack I active: ${getInAppPurchases().isScenarioPackIEnabled()}")
        return !(UiGlobals.PACK_I_MAPS.contains(mapKey) && !getInAppPurchases().isScenarioPackIEnabled())
    }

    private fun initializeButtons() {
        val nextButton: AppCompatButton = findViewById(R.id.nextStep)
        // Passes the picker's index rather than a money amount, since the picker's values run from
        // 0 to size - 1.
        nextButton.setOnClickListener { _ : View ->
            startActivity(getCustomScenarioActivity2Intent(this, getMapName(), getGameDifficulty().value, findViewById<NumberPicker>(R.id.initialMoney).value))
        }
    }

    private fun initializeGameDifficultyList() {
        val valueArray = ArrayList<String>()
        // The enum declaration order sets the spinner order.
        GameDifficulty.values().forEach { valueArray.add(getString(it.value)) }
        val dataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, valueArray)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val gameDifficultySelector = findViewById<Spinner>(R.id.gameDifficultySelection)
        gameDifficultySelector.adapter = dataAdapter
    }

    private fun getMapName(): String {
        return keyScenariosListArray[findViewById<Spinner>(R.id.mapSpinner).selectedItemPosition]
    }

    /**
     * Maps the selected text back to an enum by comparing localized labels. If two labels
     * translate identically, the first in enum order wins, and EASY is returned if none matches.
     */
    private fun getGameDifficulty(): GameDifficulty {
        val gameDifficulty = GameDifficulty.EASY
        for (difficulty in GameDifficulty.values()) {
            if (applicationContext.getString(difficulty.value) == findViewById<Spinner>(R.id.gameDifficultySelection).selectedItem.toString()) {
                return difficulty
            }
        }
        return gameDifficulty
    }

    private fun initializeMoneySelection() {
        val moneyArray = InitialMoney.list()
        findViewById<NumberPicker>(R.id.initialMoney).minValue = 0
        // With the range 0 to size - 1 and displayedValues set, each picker value is an index into
        // the InitialMoney list, shown with its label.
        findViewById<NumberPicker>(R.id.initialMoney).maxValue = moneyArray.size - 1
        findViewById<NumberPicker>(R.id.initialMoney).displayedValues = moneyArray.toTypedArray()
    }

    companion object {
        private const val TAG = "customScenarioActivity"
        private const val DRAWABLE = "drawable"
    }
}
