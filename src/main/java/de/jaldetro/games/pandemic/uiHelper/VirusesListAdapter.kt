/*
 * Shows each virus from the selection helper's data as a list row with a checkbox, a clickable
 * name that opens or closes a details panel, and the virus statistics. Each bind reads the row's
 * state from helper.data by position. User actions are passed back through checkedChanged and
 * detailsVisibilityChanged, so the helper's data, not the recycled views, holds each row's
 * selection and expanded state. getSelectedItemCount counts the selected entries in that same
 * list.
 */
package de.jaldetro.games.pandemic.uiHelper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.interfaces.IVirusSelectionHelper
import de.jaldetro.games.pandemic.ui.UiGlobals

class VirusesListAdapter(private val virusSelectionHelper: IVirusSelectionHelper) :
    RecyclerView.Adapter<VirusesListAdapter.VirusViewHolder>() {

    /**
     * The holder keeps only the root view, so every child view is looked up again with
     * findViewById on each bind.
     */
    class VirusViewHolder(val virusItemView: View) : RecyclerView.ViewHolder(virusItemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VirusViewHolder {
        val adapterLayout = LayoutInflater.from(parent.context).inflate(R.layout.virus_check_list_item, parent, false)
        return VirusViewHolder(adapterLayout)
    }

    /**
     * Recycled rows still carry the previous row's listeners and state, so every listener and
     * value is reset here from the data at this position.
     */
    override fun onBindViewHolder(holder: VirusViewHolder, position: Int) {
        holder.virusItemView.findViewById<TextView>(R.id.virusName).setOnClickListener(null)

        holder.virusItemView.findViewById<TextView>(R.id.virusName).text =
            virusSelectionHelper.data[position].name;
        // Restoring visibility from the data keeps a recycled row from showing another virus's
        // expanded or collapsed panel.
        holder.virusItemView.findViewById<ConstraintLayout>(R.id.details).visibility =
            virusSelectionHelper.data[position].visibility

        holder.virusItemView.findViewById<TextView>(R.id.virusName).setOnClickListener {
            // Any state other than VISIBLE counts as closed, so GONE or INVISIBLE both become
            // VISIBLE, and VISIBLE becomes GONE.
            val newVisibility =
                if(holder.virusItemView.findViewById<ConstraintLayout>(R.id.details).visibility == View.VISIBLE)
                    View.GONE
                else
                    View.VISIBLE

            // Storing the new state in the helper lets a later rebind of this position restore it
            // through the visibility assignment above.
            virusSelectionHelper.detailsVisibilityChanged(position, newVisibility)

            holder.virusItemView.findViewById<ConstraintLayout>(R.id.details).visibility = newVisibility
        }

        val checkBox = holder.virusItemView.findViewById<CheckBox>(R.id.virusChecked)
        // Without removing the old listener, setting isChecked below would fire the listener left
        // by the row this view last showed and report that stale position to checkedChanged.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = virusSelectionHelper.data[position].selected

        checkBox.setOnCheckedChangeListener { _, isChecked: Boolean ->
            virusSelectionHelper.checkedChanged(position, isChecked)
        }

        // Deadliness, virulence, treatment efficiency and vaccination cost go through the shared
        // float formatter, while the other values are shown with toString.
        holder.virusItemView.findViewById<TextView>(R.id.deadlinessValue).text =
            UiGlobals.FLOAT_STAT_FORMATTER.format(virusSelectionHelper.data[position].deadliness)
        holder.virusItemView.findViewById<TextView>(R.id.virulenceLevelValue).text =
            UiGlobals.FLOAT_STAT_FORMATTER.format(virusSelectionHelper.data[position].virulence)
        holder.virusItemView.findViewById<TextView>(R.id.virulenceStartInDaysValue).text =
            virusSelectionHelper.data[position].virulenceStart.toString()
        holder.virusItemView.findViewById<TextView>(R.id.virulenceDurationInDaysValue).text =
            virusSelectionHelper.data[position].virulenceDuration.toString()
        holder.virusItemView.findViewById<TextView>(R.id.incubationTimeValue).text =
            virusSelectionHelper.data[position].incubationTime.toString()
        holder.virusItemView.findViewById<TextView>(R.id.durationValue).text =
            virusSelectionHelper.data[position].duration.toString()
        holder.virusItemView.findViewById<TextView>(R.id.treatmentEfficiencyValue).text =
            UiGlobals.FLOAT_STAT_FORMATTER.format(virusSelectionHelper.data[position].treatmentEfficiency)
        holder.virusItemView.findViewById<TextView>(R.id.treatmentCostValue).text =
            virusSelectionHelper.data[position].treatmentCost.toString()
        holder.virusItemView.findViewById<TextView>(R.id.vaccinationCostValue).text =
            UiGlobals.FLOAT_STAT_FORMATTER.format(virusSelectionHelper.data[position].vaccinationCost)
    }

    override fun getItemCount() = virusSelectionHelper.data.size

    /**
     * Walks the whole list on each call and returns 0 for an empty list or when nothing is
     * selected.
     */
    fun getSelectedItemCount() = virusSelectionHelper.data.count { it.selected }
}
