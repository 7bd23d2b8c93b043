package de.jaldetro.games.pandemic.uiHelper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.ui.getVirusDetailsActivityIntent

class CityInfectionAdapter(
    private val infectionsDataSet: Array<String>,
    val context: Context
) :
    RecyclerView.Adapter<CityInfectionAdapter.CityInfectionsViewHolder>() {

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder).
     */
    class CityInfectionsViewHolder(val view: ConstraintLayout) : RecyclerView.ViewHolder(view) {}

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityInfectionsViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycler_view_clickable_item_list, parent, false)
                as ConstraintLayout

        return CityInfectionsViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: CityInfectionsViewHolder, position: Int) {
        val view = holder.view

        val button = view.findViewById<Button>(R.id.listButton)
        // Each entry of infectionsDataSet is a key for game.getVirus; the row shows
        // virus.displayName, while a click passes virus.name on.
        val virus = game.getVirus(infectionsDataSet[position])

        button.text = virus.displayName
        // Only the start slot gets a drawable; the zeros leave the other three sides without one.
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_virus, 0, 0, 0)

        // setOnClickListener replaces any listener from an earlier bind, so a recycled row opens
        // the virus of its current position.
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                (context as InGameActivityBase)
                    .startActivityWithoutSave(getVirusDetailsActivityIntent(context, virus.name))
            }
        })
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = infectionsDataSet.size
}
