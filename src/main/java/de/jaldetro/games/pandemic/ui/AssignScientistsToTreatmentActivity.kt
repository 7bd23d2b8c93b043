/*
 * Lets the player choose how many scientists fight one virus in one city and returns that number,
 * together with the city and virus names, as the activity result. onCreate resolves both names
 * from the launching intent, reads the count already assigned to that city's infection, shows the
 * player's figures and builds a single spinner from 0 up to the free scientists plus that count.
 * Selecting an item only updates the displayed daily cost at 25 per scientist; the model is not
 * changed here.
 */
package de.jaldetro.games.pandemic.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.City
import de.jaldetro.games.pandemic.model.Virus
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.uiHelper.InGameActivityBase

class AssignScientistsToTreatmentActivity : InGameActivityBase() {
    companion object {
        public const val CITY_NAME = "city_name"
        public const val VIRUS_NAME = "virus_name"
        public const val SCIENTIST_COUNT = "scientist_count"
    }

    private lateinit var city: City
    private lateinit var virus: Virus

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_assign_scientists_to_treatment)

        // Both extras must be present, since the !! calls below throw otherwise; launch through
        // getAssignScientistsToTreatmentActivityIntent.
        val cityName = this.getIntent().getStringExtra(CITY_NAME)
        val virusName = this.getIntent().getStringExtra(VIRUS_NAME)

        this.city = game.getCity(cityName!!)
        this.virus = game.getVirus(virusName!!)

        // The infection is looked up by the raw virus name, and its current count becomes both the
        // preselected item and part of the spinner's range.
        val assignedScientists = city.getInfection(virusName).assignedScientists

        initializeActivityTitle(cityName, virus.displayName)

        initializeData(assignedScientists)
        initializeSpinners(assignedScientists)

        val assignScientistsButton: Button = findViewById(R.id.assignScientists)
        // An inactive game disables the button, so no result is set and the caller receives the
        // default cancelled result.
        if (!game.isActive()) {
            assignScientistsButton.setEnabled(false)
        } else {
            assignScientistsButton.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    val spinner: Spinner = findViewById(R.id.assignedScientistsSpinner)
                    val selectedScientistCount = spinner.selectedItem.toString().toInt()

                    val resultIntent: Intent = Intent()
                    // Both names are echoed back so the caller can tell which city and virus the
                    // count belongs to.
                    resultIntent.putExtra(CITY_NAME, cityName)
                    resultIntent.putExtra(VIRUS_NAME, virusName)
                    resultIntent.putExtra(SCIENTIST_COUNT, selectedScientistCount)
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
            })
        }
    }

    override fun getHelpClassName(): String {
        return AssignScientistsToTreatmentActivity::class.java.simpleName
    }

    private fun initializeActivityTitle(cityName: String, virusDisplayName: String) {
        this.setTitle(this.getTitle().toString() + virusDisplayName + " (" + cityName + ")")
    }

    private fun initializeData(scientistCount: Int) {
        // Initialize money data.
        val moneyValueView: TextView = findViewById(R.id.moneyValue)
        moneyValueView.setText(game.player.money.toString())
        // Initialize available scientists data.
        val availableScientistsValueView: TextView = findViewById(R.id.availableScientistsValue)
        availableScientistsValueView.setText(game.player.availableScientists.toString())
        // Initialize total scientists data.
        val totalScientistsValueView: TextView = findViewById(R.id.totalScientistsValue)
        totalScientistsValueView.setText(game.getTotalScientists().toString())

        // Initialize cost per scientist for fighting infections.
        val costPerDayPerScientistValue: TextView = findViewById(R.id.treatmentCostPerDayPerScientistView)
        // The per-scientist cost shown here is the same fixed 25 that calculateTotal multiplies
        // by.
        costPerDayPerScientistValue.setText(25L.toString())

        // Initialize total cost data.
        calculateTotal(scientistCount)
    }

    private fun initializeSpinners(scientistCount: Int) {
        // Get reference to spinner.
        val spinner: Spinner = findViewById(R.id.assignedScientistsSpinner)
        // Initialize spinner.
        val spinnerListLimit: Int = game.player.availableScientists + scientistCount
        initializeSpinner(spinner, scientistCount, spinnerListLimit)
    }

    private fun initializeSpinner(spinner: Spinner, index: Int, listLimit: Int) {
        // Create list of item values for spinner.
        val spinnerItems: MutableList<Int> = mutableListOf()
        if (listLimit >= 0) {
            for (i in 0..listLimit) {
                spinnerItems.add(i)
            }
        }

        // Attach list to spinner.
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerItems)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        spinner.setSelection(index)

        // Attach listener for item selection.
        setSpinnerItemSelectedListener(spinner)
    }

    private fun setSpinnerItemSelectedListener(spinner: Spinner) {
        // Create spinner listener.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // With only one spinner there is nothing to rebuild, so the listener just updates the
            // cost label.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (parent != null) {
                    val spinner: Spinner = findViewById(R.id.assignedScientistsSpinner)
                    // Item values equal positions, so the position is the scientist count.
                    val scientistCount: Int = spinner.selectedItemPosition

                    calculateTotal(scientistCount)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Nothing to do here.
            }
        }
    }

    private fun calculateTotal(scientistCount: Int) {
        // Each assigned scientist costs 25 per day.
        val newTotalCostPerDay: Long = scientistCount * 25L

        // Set total cost per day.
        val totalCostPerDayValue: TextView = findViewById(R.id.totalCostPerDayValue)
        totalCostPerDayValue.setText(newTotalCostPerDay.toString())
    }
}
