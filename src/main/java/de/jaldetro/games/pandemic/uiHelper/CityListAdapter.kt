/*
 * Fills each city card in the city list by looking up the game city named in that row's map and
 * copying the map's preformatted strings into the card's text fields. Tapping a card opens that
 * city's detail screen through the list activity. Each card also holds two horizontal nested
 * lists: the names of infections with known current cases, and the city's charts. Bound cards are
 * reused, so the snap helper and decoration are attached to the chart list only once.
 */
package de.jaldetro.games.pandemic.uiHelper

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.ui.CityListActivity
import de.jaldetro.games.pandemic.ui.getCityDetailActivityIntent
import de.jaldetro.games.pandemic.uiHelper.charts.ChartCity
import de.jaldetro.games.pandemic.uiHelper.charts.ChartPagerSnapHelper
import de.jaldetro.games.pandemic.uiHelper.charts.ChartRecyclerAdapter
import de.jaldetro.games.pandemic.uiHelper.charts.ChartRecyclerItemDecoration

/**
 * Each map is keyed by CityListActivity constants. The context must be a CityListActivity, because
 * the click handler casts it to one.
 */
class CityListAdapter(private val citiesDataSet: Array<Map<String, String>>, val context: Context) :
        RecyclerView.Adapter<CityListAdapter.CityListViewHolder>() {

    class CityListViewHolder(val view: CardView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityListViewHolder {
        /**
         * The cast needs city_card_view's root to be a CardView. Passing false defers attaching to
         * the RecyclerView.
         */
        val cardView = LayoutInflater.from(parent.context).inflate(R.layout.city_card_view, parent, false) as CardView

        return CityListViewHolder(cardView)
    }

    override fun onBindViewHolder(holder: CityListViewHolder, position: Int) {
        val city = citiesDataSet[position]

        // getValue throws if the NAME key is missing. The other fields use [], so a missing key
        // leaves that text empty.
        val gameCity = game.getCity(city.getValue(CityListActivity.NAME))

        holder.view.findViewById<TextView>(R.id.cityName).text = gameCity.displayName
        holder.view.findViewById<TextView>(R.id.population).text = city[CityListActivity.POPULATION]
        holder.view.findViewById<TextView>(R.id.infected).text = city[CityListActivity.SUM_CURRENTLY_INFECTED]
        holder.view.findViewById<TextView>(R.id.deathToll).text = city[CityListActivity.DEATH_TOLL]
        holder.view.findViewById<TextView>(R.id.scientistsAtTreatment).text = city[CityListActivity.SCIENTISTS_AT_TREATMENT]
        holder.view.findViewById<TextView>(R.id.lockdownStatus).text = city[CityListActivity.LOCKDOWN]
        holder.view.findViewById<TextView>(R.id.currentRevenue).text = city[CityListActivity.CURRENT_REVENUE]
        holder.view.findViewById<TextView>(R.id.currentIncidenceValue).text = city[CityListActivity.CURRENT_INCIDENCE]

        holder.view.setOnClickListener {
            (context as CityListActivity).startActivityWithoutSave(getCityDetailActivityIntent(context, gameCity.name))
        }

        // set the list of infections
        val infectionNames = mutableListOf<String>()
        // Only infections with known current cases are listed. They are ordered by unknownName,
        // but the list shows virus.name.
        gameCity.infections.filter { it.calculateSumOfKnownCurrentlyInfected() > 0 }
                .sortedBy { it.virus.unknownName }.forEach { infectionNames.add(it.virus.name) }

        val infectionsList = holder.view.findViewById<RecyclerView>(R.id.listOfInfections)
        infectionsList.setHasFixedSize(true)
        infectionsList.layoutManager = LinearLayoutManager(infectionsList.context, LinearLayoutManager.HORIZONTAL, false)

        // use a dedicated adapter for the city infections
        infectionsList.adapter = CityInfectionAdapter(infectionNames.toTypedArray(), infectionsList.context)

        val cityChart = holder.view.findViewById<RecyclerView>(R.id.cityChartsRecycler)
        cityChart.setHasFixedSize(true)
        cityChart.layoutManager = LinearLayoutManager(cityChart.context, LinearLayoutManager.HORIZONTAL, false)

        // The chart list's context is cast to CityListActivity, so the inflating context must be
        // that activity.
        cityChart.adapter = ChartRecyclerAdapter(ChartCity(cityChart.context as CityListActivity, gameCity))

        // add behaviors
        if (cityChart.onFlingListener == null) {
            // A reused card already has its fling listener set. The null check keeps a second snap
            // helper from being attached to it.
            ChartPagerSnapHelper().attachToRecyclerView(cityChart)
        }

        // add decorations
        if (cityChart.itemDecorationCount <= 0) {
            // Without this count check, every rebind of a reused card would stack another
            // decoration.
            cityChart.addItemDecoration(ChartRecyclerItemDecoration())
        }



    }

    override fun getItemCount(): Int {
        return citiesDataSet.size
    }

}
