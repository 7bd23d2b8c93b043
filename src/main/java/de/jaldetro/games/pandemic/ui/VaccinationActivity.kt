/*
 * Lets the player pick how many vaccine doses one city gets against one virus, and returns that
 * choice to the caller instead of applying it. onCreate resolves the city, its infection and the
 * virus from the two name extras and fills the read-only fields. In an active game only, it also
 * prefills an affordable dose count. Each edit of the dose field reparses doses, and
 * updateTotalCost then recomputes the cost and the Apply state. Apply sends the names and the dose
 * count back with RESULT_OK and finishes.
 */
package de.jaldetro.games.pandemic.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.City
import de.jaldetro.games.pandemic.model.Infection
import de.jaldetro.games.pandemic.model.Virus
import de.jaldetro.games.pandemic.model.getGame
import de.jaldetro.games.pandemic.uiHelper.InGameActivityBase
import de.jaldetro.games.pandemic.uiHelper.TextChangedWatcher
import de.jaldetro.games.pandemic.uiHelper.UiKeyboardHelpers

class VaccinationActivity : InGameActivityBase() {
  companion object {
    const val CITY_NAME = "city_name"
    const val VIRUS_NAME = "virus_name"
    const val VACCINATION_COUNT = "vaccination_count"
  }

  override fun getHelpClassName(): String {
    return VaccinationActivity::class.java.simpleName
  }

  private lateinit var city: City
  private lateinit var infection: Infection
  private lateinit var virus: Virus
  /**
   * Last parsed dose count; it stays 0 for empty or unparsable input, and it is the count Apply
   * returns.
   */
  private var doses: Long = 0

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_vaccination)

    // Both extras are required, since !! throws NullPointerException if either is missing.
    val cityName: String = intent.getStringExtra(CITY_NAME)!!
    val virusName: String = intent.getStringExtra(VIRUS_NAME)!!
    city = getGame().getCity(cityName)
    infection = city.getInfection(virusName)
    virus = getGame().getVirus(virusName)

    initializeActivityTitle()
    findViewById<TextView>(R.id.moneyView).text = getGame().player.money.toString()
    findViewById<TextView>(R.id.cityNameView).text = city.displayName
    findViewById<TextView>(R.id.maxDosesView).text = infection.infectableCount.toString()
    findViewById<TextView>(R.id.virusNameView).text = virusName
    findViewById<TextView>(R.id.costPerDoseView).text =
        String.format(UiGlobals.FLOAT_STAT_FORMATTER, virus.research.vaccinationCost)
    findViewById<TextView>(R.id.totalCostView).text = resources.getString(R.string.zero)
    findViewById<TextView>(R.id.dosesInput).addTextChangedListener(TextChangedWatcher { dosesInputChanged(it) })

    val applyButton = findViewById<Button>(R.id.applyButton)
    // In an inactive game, Apply gets no click listener and no dose count is prefilled.
    if (!getGame().isActive()) {
      applyButton.isEnabled = false
    } else {
      applyButton.setOnClickListener {
        UiKeyboardHelpers.hideKeyboard(this)
        val data = Intent()
        data.putExtra(CITY_NAME, cityName)
        data.putExtra(VIRUS_NAME, virusName)
        data.putExtra(VACCINATION_COUNT, doses)
        setResult(RESULT_OK, data)
        finish()
      }
      setMaxDosesInput()
    }
  }

  private fun dosesInputChanged(dpDoses: String) {
    // Empty text, non-digits such as "12a", or a value beyond Long's range all give null and
    // therefore 0 doses.
    doses = if (dpDoses.toLongOrNull() == null) 0 else dpDoses.toLong()
    updateTotalCost()
  }

  private fun updateTotalCost() {
    val vaccinationCost = virus.research.calculateVaccinationCost(doses)
    findViewById<TextView>(R.id.totalCostView).text = vaccinationCost.toString()
    val applyButton = findViewById<Button>(R.id.applyButton)
    // A cost of zero or less keeps Apply disabled, as does a cost above the player's money or an
    // inactive game.
    val enoughMoney = vaccinationCost <= getGame().player.money && vaccinationCost > 0
    // For example, with 500 infectable people, 501 doses disables Apply whatever the money.
    val dosesAvailable = doses <= infection.infectableCount
    applyButton.isEnabled = enoughMoney && dosesAvailable && getGame().isActive()
  }

  private fun initializeActivityTitle() {
    // Appends the virus display name and the city's name field, not its display name, to whatever
    // title the activity already has.
    title = "${title}${virus.displayName} (${city.name})"
  }

  private fun setMaxDosesInput() {
    val money = getGame().player.money.toDouble()
    val vaccinationCost = virus.research.vaccinationCost.toDouble()
    val person = infection.infectableCount.toDouble()

    // For example, 1000 money at 3.0 per dose gives 333.33; with 500 infectable people that stays
    // 333.33 and is truncated to 333. A cost of 0.0 gives Infinity, so the infectable count is
    // used.
    val amountWeCanBuy = money / vaccinationCost
    val suggestedDoses = if (amountWeCanBuy < person) amountWeCanBuy else person
    findViewById<TextView>(R.id.dosesInput).text = suggestedDoses.toLong().toString()
    updateTotalCost()
  }
}
