/*
 * Lists every city of the current game, sorted by display name, in a vertical RecyclerView. Each
 * city becomes a map of strings whose keys are the companion constants. The maps are collected
 * into an array and handed to CityListAdapter. The whole list and its adapter are rebuilt on every
 * onResume, so the figures reflect the current game state after returning from any other screen.
 */
package de.jaldetro.games.pandemic.ui

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.City
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.uiHelper.CityListAdapter
import de.jaldetro.games.pandemic.uiHelper.InGameActivityBase

class CityListActivity: InGameActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_list)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun getHelpClassName() = CityListActivity::class.java.simpleName

    override fun onResume() {
        super.onResume()
        // Runs on each resume rather than in onCreate, so changes made elsewhere appear when the
        // user comes back.
        updateCities(game.cities)
    }

    private fun updateCities(cities: List<City>) {
        val data = ArrayList<Map<String, String>>()
        // sortedBy returns a new list and is stable, leaving game.cities in its own order.
        val sortedCities = cities.sortedBy{ it.displayName }
        for (city in sortedCities) {
            addCityToList(city, data)
        }
        val cityList: RecyclerView = findViewById(R.id.cityList)
        // The item count does not change while this adapter is attached, because a new adapter
        // replaces it on each refresh.
        cityList.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(cityList.context, LinearLayoutManager.VERTICAL, false)
        cityList.layoutManager = mLayoutManager
        // A fresh array and adapter on every call; the previous adapter is discarded rather than
        // updated.
        val adapter = CityListAdapter(data.toTypedArray(), cityList.context)
        cityList.adapter = adapter
    }

    /**
     * Stores the internal name under NAME, even though the list is sorted by displayName. Every
     * value is turned into a string, so numeric figures arrive already formatted by toString.
     */
    private fun addCityToList(city: City, cityList: MutableList<Map<String, String>>) {
        val item = HashMap<String, String>(2)
        item[NAME] = city.name
        item[POPULATION] = city.population.toString()
        item[SUM_CURRENTLY_INFECTED] = city.calculateSumOfKnownCurrentlyInfected().toString()
        item[DEATH_TOLL] = city.calculateDeathToll().toString()
        // lockdown.value is a string resource id, resolved here to localized text.
        item[LOCKDOWN] = applicationContext.getString(city.lockdown.value)
        item[SCIENTISTS_AT_TREATMENT] = city.calculateSumOfScientistsAtTreatment().toString()
        item[CURRENT_REVENUE] = city.currentRevenue().toString()
        item[CURRENT_INCIDENCE] = city.getIncidence().toString()
        cityList.add(item)
    }

    companion object {
        const val NAME = "cityName"
        const val POPULATION = "population"
        const val SUM_CURRENTLY_INFECTED = "infected"
        const val DEATH_TOLL = "deathToll"
        const val LOCKDOWN = "lockdown"
        const val SCIENTISTS_AT_TREATMENT = "scientistsAtTreatment"
        const val CURRENT_REVENUE = "currentRevenue"
        const val CURRENT_INCIDENCE = "currentIncidence"
    }
}
