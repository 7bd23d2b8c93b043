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
import de.jaldetro.games.pandemic.ui.getCityDetailActivityIntent

/**
 * One clickable button per city key; a tap opens that city's detail screen. The context must be an
 * InGameActivityBase, since the click listener casts it.
 */
class InfectedCitiesAdapter(
    private val citiesDataSet: Array<String>, val context: Context
) :
    RecyclerView.Adapter<InfectedCitiesAdapter.InfectedCitiesViewHolder>() {

    // region view holder class
    // provide a reference to the views for each data item
    // complex data items may need more than one view per item, and you provide access to all the views for a data item in a view holder
    class InfectedCitiesViewHolder(val view: ConstraintLayout) : RecyclerView.ViewHolder(view)
    // endregion

    // region events
    // create new views (invoked by the layout manager)
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): InfectedCitiesViewHolder {

        // create a new view
        val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycler_view_clickable_item_list, parent, false) as ConstraintLayout

        return InfectedCitiesViewHolder(adapterLayout)
    }

    // replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: InfectedCitiesViewHolder, position: Int) {
        val listButton = holder.view.findViewById<Button>(R.id.listButton)
        // Entries are city keys resolved through game.getCity; the button shows the display name,
        // not the key.
        val city = game.getCity(citiesDataSet[position])
        listButton.text = city.displayName
        // Sets only the left drawable; the zeros leave top, right and bottom empty.
        listButton.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_city_no_bg,
            0, 0, 0
        )
        // The key is read by the position captured at bind time.
        listButton.setOnClickListener {
            (context as InGameActivityBase).startActivityWithoutSave(
                getCityDetailActivityIntent(
                    context,
                    citiesDataSet[position]
                )
            )
        }
    }

    // Return the size of your dataSet (invoked by the layout manager)
    override fun getItemCount() = citiesDataSet.size
    // endregion
}
