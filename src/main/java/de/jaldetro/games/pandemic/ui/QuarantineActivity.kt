/*
 * Lets the player choose how many people infected with one virus in one city to quarantine, then
 * returns that count to the caller as an activity result. onCreate reads the city and virus names
 * from the launching intent and loads their current figures from the game. It then sets the title
 * and fills the views. Each edit of the input field parses the count again, recomputes the cost
 * and decides whether the start button is enabled. The start button is wired only while the game
 * is active; it puts the city, the virus and the count into the result and finishes.
 */
package de.jaldetro.games.pandemic.ui

import android.app.Activity
import android.os.Bundle
import android.content.Intent
import android.util.Log
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView

import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.City
import de.jaldetro.games.pandemic.model.Virus
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.uiHelper.InGameActivityBase
import de.jaldetro.games.pandemic.uiHelper.TextChangedWatcher
import de.jaldetro.games.pandemic.uiHelper.UiKeyboardHelpers

class QuarantineActivity : InGameActivityBase() {

    private lateinit var city: City
    private lateinit var virus: Virus

    /**
     * Starts as the capacity already assigned to this infection and is overwritten each time the
     * input text is parsed.
     */
    private var quarantine: Long = 0L
    private var knownInfected: Long = 0L
    private var contagious: Long = 0L
    private var freeHospitalCapacity: Long = 0L
    private lateinit var quarantineAutoComplete: List<String>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quarantine)

        // The !! makes the activity fail at start unless both extras were supplied, as
        // getQuarantineActivityIntent does.
        val cityNameId = intent.getStringExtra(CITY_NAME)!!
        val virusNameId = intent.getStringExtra(VIRUS_NAME)!!
        city = game.getCity(cityNameId)
        freeHospitalCapacity = city.calculateFreeHospitalCapacityForVirus(virusNameId)
        virus = game.getVirus(virusNameId)
        quarantine = city.getInfection(virus.name).assignedQuarantineCapacity
        knownInfected = city.getInfection(virus.name).calculateSumOfKnownCurrentlyInfected()
        contagious = city.getInfection(virus.name).contagious
        // Dropdown suggestions: the known infected count and the free hospital capacity, followed
        // by fixed round figures.
        quarantineAutoComplete = arrayListOf(knownInfected.toString(),
                freeHospitalCapacity.toString(),
                "0",
                "100",
                "1000",
                "2000",
                "5000")
        initializeActivityTitle()
        initializeData()
    }

    override fun getHelpClassName(): String {
        return QuarantineActivity::class.java.simpleName
    }

    private fun initializeActivityTitle() {
        val headerTitle = this.title.toString()
        this.title = "$headerTitle${virus.displayName} (${city.displayName})"
    }

    private fun initializeData() {
        (findViewById<TextView>(R.id.moneyValue)).text = game.player.money.toString()

        val quarantineView = findViewById<AutoCompleteTextView>(R.id.putUnderQuarantineValue)
        // The text is set before the watcher is attached, so this initial value does not trigger
        // quarantineInputChanged.
        quarantineView.setText(quarantine.toString())

        quarantineView.setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, quarantineAutoComplete))

        quarantineView.addTextChangedListener(TextChangedWatcher { quarantineNewValue: String ->
            quarantineInputChanged(quarantineNewValue)
        })
        quarantineView.setOnEditorActionListener { v, actionId, event ->
            if ((event != null && (event.keyCode == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                UiKeyboardHelpers.hideKeyboard(this)
            }

            // Returning false leaves the action to the default handling after the keyboard is
            // hidden.
            false
        }

        (findViewById<TextView>(R.id.hospitalCapacityValue)).text = freeHospitalCapacity.toString()
        (findViewById<TextView>(R.id.infectedValue)).text = knownInfected.toString()
        (findViewById<TextView>(R.id.contagiousValue)).text = if (virus.research.detectInIncubationTime()) {
            contagious.toString()
        } else {
            // The contagious count is shown only once the virus research can detect it during
            // incubation.
            UiGlobals.UNKNOWN_VALUE
        }

        val startQuarantineButton: Button = findViewById(R.id.startQuarantineButton)
        if (!game.isActive()) {
            startQuarantineButton.isEnabled = false
            // Returning here also skips refreshData, so the cost fields keep their layout values
            // while the game is inactive.
            return
        } else {
            startQuarantineButton.setOnClickListener {
                Log.i(TAG, "Quarantine $quarantine people")
                UiKeyboardHelpers.hideKeyboard(this)

                val returnIntent = Intent()
                returnIntent.putExtra(CITY_NAME, city.name)
                returnIntent.putExtra(SELECTED_VIRUS, virus.name)
                returnIntent.putExtra(QUARANTINE_COUNT, quarantine)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        }

        refreshData()
    }

    private fun refreshData() {
        val costPerPerson = findViewById<TextView>(R.id.costOfQuarantinedPatientPerDay)
        val costQuarantine = findViewById<TextView>(R.id.totalCostValue)

        // The same fixed rate appears again in updateValues. For example, 150 people give a total
        // cost of 300.
        val costPerPersonValue = 2L
        costPerPerson.text = costPerPersonValue.toString()
        costQuarantine.text = (quarantine * costPerPersonValue).toString()
    }

    private fun quarantineInputChanged(text: String) {
        // Empty or non-numeric text counts as 0 people.
        quarantine = text.toLongOrNull() ?: 0

        Log.i(TAG, "You chose to put ${quarantine} people under quarantine.")
        updateValues()
    }

    private fun updateValues() {
        val costPerPersonValue = 2L
        Log.i(TAG, "Cost of quarantine in ${city.name} for ${virus.name} cost $costPerPersonValue USD")

        val totalCosts = quarantine * costPerPersonValue
        (findViewById<TextView>(R.id.totalCostValue)).text = totalCosts.toString()

        val startQuarantineButton: Button = findViewById(R.id.startQuarantineButton)
        // A negative entry gives negative costs and disables the button. So does a count above
        // free capacity: with a capacity of 400, typing 500 disables it.
        startQuarantineButton.isEnabled = totalCosts >= 0 && quarantine <= freeHospitalCapacity && game.isActive()
        Log.i(TAG, "start quarantine button is enabled: ${startQuarantineButton.isEnabled}")
    }

    companion object {
        private const val TAG = "QuarantineActivity"
        /**
         * CITY_NAME is both an input extra and a result extra. SELECTED_VIRUS and QUARANTINE_COUNT
         * are only returned.
         */
        const val CITY_NAME = "city_name"
        const val VIRUS_NAME = "virus_name"

        const val SELECTED_VIRUS = "selected_virus"
        const val QUARANTINE_COUNT = "quarantine_count"
    }
}
