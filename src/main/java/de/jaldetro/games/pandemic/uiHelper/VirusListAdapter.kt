/*
 * Fills one card per virus from an array of string maps, each keyed by the companion constants.
 * onBindViewHolder copies the map values into the card's text fields. It then looks the virus up
 * in the shared game model by its key and builds two nested horizontal lists: the cities with
 * known current infections, each of which opens a city detail screen, and a chart pager built from
 * ChartVirus. Tapping a card opens that virus's detail screen. Both kinds of navigation go through
 * startActivityWithoutSave, so the hosting context must be a VirusListActivity.
 */
package de.jaldetro.games.pandemic.uiHelper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.ui.VirusListActivity
import de.jaldetro.games.pandemic.ui.getVirusDetailsActivityIntent
import de.jaldetro.games.pandemic.uiHelper.charts.ChartPagerSnapHelper
import de.jaldetro.games.pandemic.uiHelper.charts.ChartRecyclerAdapter
import de.jaldetro.games.pandemic.uiHelper.charts.ChartRecyclerItemDecoration
import de.jaldetro.games.pandemic.uiHelper.charts.ChartVirus
import de.jaldetro.games.pandemic.uiHelper.charts.IChart

class VirusListAdapter(
    private val virusesDataSet: Array<Map<String, String>>, val context: Context
) :
    RecyclerView.Adapter<VirusListAdapter.VirusListViewHolder>() {

    // region view holder class
    // provide a reference to the views for each data item
    // complex data items may need more than one view per item, and you provide access to all the views for a data item in a view holder
    class VirusListViewHolder(val view: CardView) : RecyclerView.ViewHolder(view)
    // endregion

    companion object {
        /**
         * VIRUS_KEY identifies the virus in the game model, and the remaining keys hold text that
         * is already formatted for display.
         */
        const val VIRUS_KEY = "virusKey"
        const val VIRUS_DISPLAY_NAME = "virusDisplayName"
        const val DEADLINESS = "deadliness"
        const val CURRENT_INFECTIONS = "current_infections"
        const val TOTAL_INFECTIONS = "total_infections"
        const val DEATHS = "deaths"
        const val ASSIGNED_SCIENTISTS = "assigned_scientists"
        const val CURRENT_INCIDENCE = "current_incidence"
        const val QUARANTINED = "quarantined"
        const val QUARANTINE_CAPACITY = "quarantine_capacity"
        const val RESEARCH_PROGRESS = "research_progress"
    }

    // region events
    // create new views (invoked by the layout manager)
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VirusListViewHolder {

        // create a new view
        val adapterLayout =
            LayoutInflater.from(parent.context).inflate(R.layout.virus_card_view, parent, false) as CardView

        return VirusListViewHolder(adapterLayout)
    }

    // replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: VirusListViewHolder, position: Int) {
        // These fields are read with the [] operator, so a missing key gives null instead of
        // throwing. The VIRUS_KEY lookups further down use getValue, which throws
        // NoSuchElementException when the key is absent.
        holder.view.findViewById<TextView>(R.id.virusName).text =
            virusesDataSet[position][VIRUS_DISPLAY_NAME]
        holder.view.findViewById<TextView>(R.id.deadliness).text =
            virusesDataSet[position][DEADLINESS]
        holder.view.findViewById<TextView>(R.id.totalInfections).text =
            virusesDataSet[position][TOTAL_INFECTIONS]
        holder.view.findViewById<TextView>(R.id.deaths).text =
            virusesDataSet[position][DEATHS]
        holder.view.findViewById<TextView>(R.id.assignedScientistsValue).text =
            virusesDataSet[position][ASSIGNED_SCIENTISTS]
        holder.view.findViewById<TextView>(R.id.currentInfectionsValue).text =
            virusesDataSet[position][CURRENT_INFECTIONS]
        holder.view.findViewById<TextView>(R.id.currentIncidenceValue).text =
            virusesDataSet[position][CURRENT_INCIDENCE]
        // These two keys are defined on VirusListActivity, not in this adapter's companion, so the
        // maps have to be built with both sets of keys.
        holder.view.findViewById<TextView>(R.id.contagiousValue).text =
            virusesDataSet[position][VirusListActivity.CURRENT_CONTAGIOUS]
        holder.view.findViewById<TextView>(R.id.currentDayInfectionsValue).text =
            virusesDataSet[position][VirusListActivity.CURRENT_DAY_INFECTIONS]
        holder.view.findViewById<TextView>(R.id.quarantinedValue).text =
            virusesDataSet[position][QUARANTINED]
        holder.view.findViewById<TextView>(R.id.quarantineCapacityValue).text =
            virusesDataSet[position][QUARANTINE_CAPACITY]
        holder.view.findViewById<TextView>(R.id.researchProgress).text =
            virusesDataSet[position][RESEARCH_PROGRESS]

        // The lambda captures this bind's position. Casting the context throws ClassCastException
        // if the adapter is hosted by any activity other than VirusListActivity.
        holder.view.setOnClickListener {
            (context as VirusListActivity).startActivityWithoutSave(
                getVirusDetailsActivityIntent(
                    context, virusesDataSet[position].getValue(VIRUS_KEY)
                )
            )
        }

        // InfectedCities Card
        val infectedCitiesList = mutableListOf<String>()
        val virus = game.getVirus(virusesDataSet[position].getValue(VIRUS_KEY))
        for (infection in virus.infections) {
            // Only cities whose known currently infected sum is positive are listed. For example,
            // infections with sums 3, 0 and 1 produce two city buttons, in the order of
            // virus.infections.
            if (infection.calculateSumOfKnownCurrentlyInfected() > 0) {
                infectedCitiesList.add(infection.city.name)
            }
        }
        val infectedCitiesDataSet = infectedCitiesList.toTypedArray()
        // A new nested adapter is created on every bind, so a recycled card shows the current
        // infections and not those of the virus it held before.
        val infectedCitiesAdapter = InfectedCitiesAdapter(infectedCitiesDataSet, context)
        val infectedCitiesRecyclerView: RecyclerView = holder.view.findViewById(R.id.infectedCities)

        infectedCitiesRecyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(
                infectedCitiesRecyclerView.context,
                RecyclerView.HORIZONTAL,
                false
            )
            adapter = infectedCitiesAdapter
        }


        // Charts Card
        val chartsRecyclerView: RecyclerView = holder.view.findViewById(R.id.chartsRecycler)
        chartsRecyclerView.setHasFixedSize(true)
        chartsRecyclerView.layoutManager = LinearLayoutManager(
            chartsRecyclerView.context,
            RecyclerView.HORIZONTAL,
            false
        )
        val chart: IChart = ChartVirus(chartsRecyclerView.context as VirusListActivity, virus)
        chartsRecyclerView.adapter = ChartRecyclerAdapter(chart)
        // Cards are recycled, so the chart list may still hold the fling listener from an earlier
        // bind. The check attaches the snap helper only once per view.
        if (chartsRecyclerView.onFlingListener == null) ChartPagerSnapHelper().attachToRecyclerView(
            chartsRecyclerView
        )
        // For the same reason, the decoration is added only when none is present; otherwise every
        // rebind would stack one more decoration on the list.
        if (chartsRecyclerView.itemDecorationCount <= 0) chartsRecyclerView.addItemDecoration(
            ChartRecyclerItemDecoration()
        )
    }

    // Return the size of your dataSet (invoked by the layout manager)
    override fun getItemCount() = virusesDataSet.size
    // endregion
}
