/*
 * Lets the player ask for a number of viruses to be picked at random from those the base class
 * allows. onViewCreated loads the virus list from the app assets, keeps the allowed ones and
 * limits the number picker to 1 through their count. getViruses then draws that many distinct
 * names.
 */
package de.jaldetro.games.pandemic.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.persistentModel.getListOfViruses
import de.jaldetro.games.pandemic.scenarioModel.VirusConfigurationModel

class RandomVirusSelectionFragment : CustomGameFragmentBase() {

    private var availableViruses: MutableList<VirusConfigurationModel> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_random_viruses_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val assets = activity!!.assets
        val viruses = getListOfViruses(assets)

        // A view made again on this instance lists each virus once, not twice.
        availableViruses.clear()
        for (virus in viruses) {
            if (isVirusAvailable(virus.name)) {
                availableViruses.add(virus)
            }
        }

        val picker: NumberPicker = requireView().findViewById(R.id.numberOfVirusesSpinner)
        picker.minValue = 1
        // Capping at the list size means getViruses never asks for more names than there are
        // entries in the list.
        picker.maxValue = availableViruses.size
    }


    fun getViruses(): List<String> {
        val randomViruses: MutableList<String> = ArrayList()
        val picker: NumberPicker = requireView().findViewById(R.id.numberOfVirusesSpinner)

        for (i in 1..picker.value) {
            randomViruses.add(getDistinctVirus(randomViruses, availableViruses))
        }

        return randomViruses
    }

    companion object {
        /**
         * Draws random indices until one names a virus not yet in randomViruses; with 3 viruses
         * and 2 already chosen, each draw hits the free one with chance one in three.
         */
        fun getDistinctVirus(
            randomViruses: List<String>,
            availableViruses: List<VirusConfigurationModel>
        ): String {

            var index = getRandom(availableViruses.size)
            var virus: String = availableViruses[index].name

            // draw again until a virus comes up that was not chosen yet
            while (randomViruses.contains(virus)) {
                index = getRandom(availableViruses.size)
                virus = availableViruses[index].name
            }
            return virus
        }

        private fun getRandom(max: Int): Int {
            // Returns 0 to max minus 1; Kotlin's Random throws when max is 0 or less, so an empty
            // list fails here.
            return kotlin.random.Random.nextInt(0, max)
        }
    }
}
