/*
 * Lists the allowed viruses with their details so the player can tick which ones to play with.
 * onViewCreated fills virusesDetails from the app assets and then attaches a VirusesListAdapter
 * built with this fragment as its IVirusSelectionHelper. The adapter reaches the list through data
 * and reports ticks and detail toggles back through checkedChanged and detailsVisibilityChanged.
 * getViruses returns the names of the ticked entries.
 */
package de.jaldetro.games.pandemic.ui.fragments

import android.content.res.AssetManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.VirusDetailsDTO
import de.jaldetro.games.pandemic.model.interfaces.IVirusSelectionHelper
import de.jaldetro.games.pandemic.persistentModel.getListOfViruses
import de.jaldetro.games.pandemic.persistentModel.getVirusModel
import de.jaldetro.games.pandemic.scenarioModel.VirusConfigurationModel
import de.jaldetro.games.pandemic.scenarioModel.VirusModel
import de.jaldetro.games.pandemic.uiHelper.VirusesListAdapter

class UserVirusSelectionFragment : CustomGameFragmentBase(), IVirusSelectionHelper {

    private var viewAdapter: VirusesListAdapter? = null
    /**
     * Backing list for the adapter; positions passed to checkedChanged and
     * detailsVisibilityChanged index into it.
     */
    private val virusesDetails: MutableList<VirusDetailsDTO> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_virus_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeVirusesList()
    }

    override fun checkedChanged(position: Int, checked: Boolean) {
        // Stores the tick on the entry before refreshing the label, which shows the adapter's
        // selected item count.
        virusesDetails[position].selected = checked

        val virusCount: TextView = requireView().findViewById(R.id.virusCount)
        virusCount.text = String.format(getString(R.string.viruses_selected), viewAdapter?.getSelectedItemCount())
    }

    override fun detailsVisibilityChanged(position: Int, visibility: Int) {
        // Stores the details visibility on the entry at that position.
        virusesDetails[position].visibility = visibility
    }

    override val data: MutableList<VirusDetailsDTO> get() {
        // Hands out the same list object, so changes made here and through data affect one shared
        // list.
        return virusesDetails
    }

    fun getViruses(): List<String> {
        val viruses: MutableList<String> = ArrayList()
        for (virus in virusesDetails) {
            if (virus.selected) {
                viruses.add(virus.name)
            }
        }
        return viruses
    }

    private fun initializeVirusesList() {
        val assets: AssetManager = activity!!.assets
        val availableViruses: List<VirusConfigurationModel> = getListOfViruses(assets)
        // Only viruses passing the base class check isVirusAvailable get a full model loaded and
        // an entry added.
        for (virus in availableViruses) {
            if (isVirusAvailable(virus.name)) {
                val model: VirusModel = getVirusModel(assets, virus.name)

                virusesDetails.add(
                    VirusDetailsDTO(
                        model.name,
                        model.deadliness,
                        model.virulenceLevel,
                        model.virulenceStartInDays,
                        model.virulenceDurationInDays,
                        model.incubationTime,
                        model.duration,
                        model.treatmentEfficiency,
                        model.vaccinationCost,
                        25L
                    )
                )
            }
        }

        val viewManager = LinearLayoutManager(activity)
        // Created only after virusesDetails is filled, so the list reachable through data is
        // complete by then.
        viewAdapter = VirusesListAdapter(this)

        val virusesList: RecyclerView = requireView().findViewById(R.id.virusesList)
        virusesList.setHasFixedSize(true)
        virusesList.layoutManager = viewManager
        virusesList.adapter = viewAdapter

        val virusCount: TextView = requireView().findViewById(R.id.virusCount)
        // The label starts at 0 selected; checkedChanged updates it afterwards.
        virusCount.text = String.format(getString(R.string.viruses_selected), 0)
    }
}
