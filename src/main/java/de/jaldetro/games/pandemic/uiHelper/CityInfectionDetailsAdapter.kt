/*
 * Fills one card per infection entry of a city and wires the card's three action buttons back to
 * the fragment, passing the entry's virus key. Each entry is a string map keyed by
 * CityDetailsFragment constants. Binding sums four counts to choose between the full statistics
 * with actions and a compact no-infections state. The treatment and vaccine buttons follow the
 * virus's research state, which is looked up through game.getVirus. Because cards are recycled,
 * each bind sets visibility explicitly in both branches rather than relying on layout defaults.
 */
package de.jaldetro.games.pandemic.uiHelper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.ResearchType
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.ui.fragments.CityDetailsFragment

/**
 * infectionItems is read by position on every bind, and each map must hold every key used below,
 * because getValue throws NoSuchElementException when a key is missing.
 */
class CityInfectionDetailsAdapter(private val infectionItems: ArrayList<Map<String, String>>, val context: Context, val fragment: CityDetailsFragment) :
    RecyclerView.Adapter<CityInfectionDetailsAdapter.CityInfectionDetailsAdapterViewHolder>() {

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder).
     */
    class CityInfectionDetailsAdapterViewHolder(val view: CardView) : RecyclerView.ViewHolder(view)

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityInfectionDetailsAdapterViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(parent.context).inflate(R.layout.infection_list_view, parent, false) as CardView
        return CityInfectionDetailsAdapterViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: CityInfectionDetailsAdapterViewHolder, position: Int) {
        val view = holder.view

        // VIRUS_KEY selects the virus for the game lookup and the button actions, while VIRUS_NAME
        // below is only the displayed text.
        val virusName = infectionItems[position].getValue(CityDetailsFragment.VIRUS_KEY)
        val virus = game.getVirus(virusName)
        // Currently infected, quarantined, resistant and dead are parsed as Long and summed, so a
        // city with only deaths still gets the full card, e.g. 0 + 0 + 0 + 3 = 3. These values
        // must be plain integers, or toLong throws NumberFormatException.
        val totalInfectedCount = infectionItems[position].getValue(CityDetailsFragment.CURRENTLY_INFECTED).toLong() + infectionItems[position].getValue(CityDetailsFragment.CURRENTLY_QUARANTINED).toLong() + infectionItems[position].getValue(CityDetailsFragment.TOTAL_RESISTANT).toLong() + infectionItems[position].getValue(CityDetailsFragment.DEATH_TOLL).toLong()

        val quarantineButton = view.findViewById<Button>(R.id.quarantineButton)
        val assignScientistsButton = view.findViewById<Button>(R.id.assignScientistsButton)
        val buyVaccineButton = view.findViewById<Button>(R.id.buyVaccineButton)

        // Listeners are reassigned on each bind, so a recycled card always acts on the virus of
        // its current position.
        buyVaccineButton.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        fragment.startVaccinationActivity(virusName)
                    }
                }
        )

        assignScientistsButton.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    fragment.startAssignScientistsToInfectionActivity(virusName)
                }
            }
        )

        quarantineButton.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    fragment.startQuarantineActivity(virusName)
                }
            }
        )

        // All eleven text fields are filled in both branches, and rows hidden further down keep
        // their text but are not visible.
        view.findViewById<TextView>(R.id.infectionDetailVirus).text = infectionItems[position].getValue(CityDetailsFragment.VIRUS_NAME)
        view.findViewById<TextView>(R.id.infectionDetailCurrentlyInfected).text = infectionItems[position].getValue(CityDetailsFragment.CURRENTLY_INFECTED)
        view.findViewById<TextView>(R.id.infectionDetailIncidence).text = infectionItems[position].getValue(CityDetailsFragment.CURRENTLY_INCIDENCE)
        view.findViewById<TextView>(R.id.currentlyContagious).text = infectionItems[position].getValue(CityDetailsFragment.CURRENTLY_CONTAGIOUS)
        view.findViewById<TextView>(R.id.infectionDetailCurrentlyQuarantined).text = infectionItems[position].getValue(CityDetailsFragment.CURRENTLY_QUARANTINED)
        view.findViewById<TextView>(R.id.infectionDetailQuarantineAllocated).text = infectionItems[position].getValue(CityDetailsFragment.QUARANTINE_ALLOCATED)
        view.findViewById<TextView>(R.id.infectionDetailTotalResistant).text = infectionItems[position].getValue(CityDetailsFragment.TOTAL_RESISTANT)
        view.findViewById<TextView>(R.id.infectionDetailDeathToll).text = infectionItems[position].getValue(CityDetailsFragment.DEATH_TOLL)
        view.findViewById<TextView>(R.id.infectionDetailVaccinated).text = infectionItems[position].getValue(CityDetailsFragment.VACCINATED)
        view.findViewById<TextView>(R.id.infectionDetailAssignedScientists).text = infectionItems[position].getValue(CityDetailsFragment.ASSIGNED_SCIENTISTS)
        view.findViewById<TextView>(R.id.infectionDetailAssignedScientistsCosts).text = infectionItems[position].getValue(CityDetailsFragment.ASSIGNED_SCIENTISTS_COSTS)

        // When any count is above zero, quarantine is offered. Scientists are offered only once
        // treatment research progress is above 0.0, and vaccine purchase only when research
        // reports vaccination available. Each button's enabled state matches its visibility.
        if (totalInfectedCount > 0) {
            quarantineButton.isVisible = true
            quarantineButton.isEnabled = true

            assignScientistsButton.isVisible = virus.research.getProgress(ResearchType.TREATMENT) > 0.0
            assignScientistsButton.isEnabled = virus.research.getProgress(ResearchType.TREATMENT) > 0.0

            buyVaccineButton.isVisible = virus.research.vaccinationAvailable()
            buyVaccineButton.isEnabled = virus.research.vaccinationAvailable()

            // A recycled card may last have shown an entry without infections: its rows come back.
            for (row in listOf(R.id.infectionDetailCurrentlyInfectedRow, R.id.currentlyContagiousRow,
                    R.id.infectionDetailCurrentlyQuarantinedRow, R.id.infectionDetailAssignedScientistsRow,
                    R.id.infectionDetailAssignedScientistsCostsRow, R.id.infectionDetailQuarantineAllocatedRow,
                    R.id.infectionDetailTotalResistantRow, R.id.infectionDetailDeathTollRow, R.id.infectionDetailVaccinatedRow)) {
                view.findViewById<View>(row).isVisible = true
            }
            view.findViewById<View>(R.id.noInfections).isVisible = false
        } else {
            // With no counts the card collapses: quarantine and scientists are hidden and
            // disabled. The vaccine button still follows vaccinationAvailable, so it can appear on
            // an uninfected city.
            quarantineButton.isVisible = false
            quarantineButton.isEnabled = false

            assignScientistsButton.isVisible = false
            assignScientistsButton.isEnabled = false

            buyVaccineButton.isVisible = virus.research.vaccinationAvailable()
            buyVaccineButton.isEnabled = virus.research.vaccinationAvailable()

            view.findViewById<View>(R.id.infectionDetailCurrentlyInfectedRow).isVisible = false
            view.findViewById<View>(R.id.currentlyContagiousRow).isVisible = false
            view.findViewById<View>(R.id.infectionDetailCurrentlyQuarantinedRow).isVisible = false
            view.findViewById<View>(R.id.infectionDetailAssignedScientistsRow).isVisible = false
            view.findViewById<View>(R.id.infectionDetailAssignedScientistsCostsRow).isVisible = false
            view.findViewById<View>(R.id.infectionDetailQuarantineAllocatedRow).isVisible = false
            view.findViewById<View>(R.id.infectionDetailTotalResistantRow).isVisible = false
            view.findViewById<View>(R.id.infectionDetailDeathTollRow).isVisible = false
            // The vaccinated row is the only statistics row that can stay visible here, and it is
            // tied to the same vaccinationAvailable check as the vaccine button.
            view.findViewById<View>(R.id.infectionDetailVaccinatedRow).isVisible = virus.research.vaccinationAvailable()

            // The noInfections marker is shown here and hidden in the other branch, so a recycled
            // card never shows both states.
            view.findViewById<View>(R.id.noInfections).isVisible = true
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = infectionItems.size
}
