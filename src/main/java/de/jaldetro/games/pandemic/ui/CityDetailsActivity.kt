/*
 * Shows the details of a single city from the current game. The city name comes from the launching
 * intent's CITY_NAME extra; if the intent has none, the name remembered from the previous launch
 * is used instead. That name is stored in a companion field shared by every instance, looked up in
 * game, and then used for the title and for every attached fragment. onCreate must set the field
 * before initializeUi runs, because initializeUi reads it.
 */
package de.jaldetro.games.pandemic.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.City
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.ui.fragments.CityDetailsFragment
import de.jaldetro.games.pandemic.uiHelper.InGameActivityBase

class CityDetailsActivity : InGameActivityBase() {
    private lateinit var city: City

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_details)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val cityToShow = if (intent.hasExtra(CITY_NAME)) {
            // If the extra is present but holds no string value, the !! throws.
            intent.getStringExtra(CITY_NAME)!!
        } else {
            previousCityName
        }
        // Recorded before the lookup so that a later launch without the extra reopens this same
        // city.
        previousCityName = cityToShow
        city = game.getCity(cityToShow)
        initializeActivityTitle(city.displayName)
        initializeUi()
    }

    override fun getHelpClassName() = CityDetailsFragment::class.java.simpleName

    private fun initializeActivityTitle(cityName: String) {
        // Concatenates with no separator, so any spacing must already be at the end of the
        // layout's title.
        title = "$title$cityName"
        val myTitle = findViewById<TextView>(R.id.cityNameLabel)
        // The label is hidden because the name already appears in the title bar.
        myTitle.visibility = View.GONE
    }

    private fun initializeUi() {
        val view: View = findViewById(R.id.cityDetailFragment)
        // Point all existing fragments at the city to show
        for (fragment in supportFragmentManager.fragments) {
            (fragment as CityDetailsFragment).setCityToShow(previousCityName)
        }
        view.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
    }

    companion object {
        const val CITY_NAME = "city_name"
        /**
         * Being static, it outlives individual activity instances for as long as the process
         * lives.
         */
        private var previousCityName = ""
    }
}
