/*
 * Shows the player's money, scientist counts and per-scientist hiring cost, and lets the player
 * choose how many scientists to hire. The spinner offers 1 up to the smaller of
 * UiGlobals.MAX_SCIENTISTS_TO_HIRE and what the money covers, and its listener keeps the total
 * cost label in step with the choice. The hire button passes the chosen count to
 * game.hireScientists and closes the screen; when the game is not active, the button is disabled
 * instead. All labels are read from the shared game object once, in onCreate.
 */
package de.jaldetro.games.pandemic.ui

import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.os.Bundle
import android.view.View
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.uiHelper.InGameActivityBase

class HireScientistsActivity : InGameActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hire_scientists)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        initializeData()
        initializeHireSpinner()
        initializeHireButton()
    }

    override fun getHelpClassName(): String {
        return HireScientistsActivity::class.java.simpleName
    }

    private fun initializeHireSpinner() {
        // Counts whole scientists the player can afford, rounded down. For example, money 2500 at
        // a cost of 1000 gives 2.
        val max = (game.player.money / game.player.scientistHiringCost).toInt()
        val limitedNumber = Math.min(UiGlobals.MAX_SCIENTISTS_TO_HIRE, max)
        val numberList = mutableListOf<Int>()

        // When nothing is affordable, the list holds only 0. The spinner is therefore never empty,
        // and selectedItem in the hire click is never null.
        if (limitedNumber < 1) {
            numberList.add(0)
        } else {
            for (i in 1..limitedNumber) {
                numberList.add(i)
            }
        }

        val spinner = findViewById<Spinner>(R.id.scientists_to_hire)

        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, numberList)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Parses the shown number back to Int. For example, choosing 3 at a cost of 1000
                // shows 3000.
                findViewById<TextView>(R.id.totalCostValue).text = calculateTotalCost(parent!!.getItemAtPosition(position).toString().toInt()).toString()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                findViewById<TextView>(R.id.totalCostValue).text = 0.toString()
            }
        }
    }

    private fun initializeData() {
        findViewById<TextView>(R.id.availableMoneyValue).text = game.player.money.toString()
        findViewById<TextView>(R.id.unassignedScientistsValue).text = game.player.availableScientists.toString()
        findViewById<TextView>(R.id.totalScientistsValue).text = game.getTotalScientists().toString()
        findViewById<TextView>(R.id.hiringCostValue).text = game.player.scientistHiringCost.toString()
    }

    private fun initializeHireButton() {
        var hireButton: Button = findViewById<Button>(R.id.hireScientistsButton)
        // Over a finished game the button is disabled and never gets a listener.
        if (!game.isActive()) {
            hireButton.isEnabled = false
        } else {
            hireButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Reads the spinner at click time, so the hire uses the last choice made.
                    val value = findViewById<Spinner>(R.id.scientists_to_hire).selectedItem.toString().toInt()
                    game.hireScientists(value)
                    // Closing returns to the calling screen. The labels here are not updated after
                    // the hire.
                    finish()
                }
            })
        }
    }

    /**
     * An Int times the Long hiring cost yields a Long, so the product is computed in Long
     * arithmetic.
     */
    private fun calculateTotalCost(scientistCount: Int): Long {
        return scientistCount * game.player.scientistHiringCost
    }

}
