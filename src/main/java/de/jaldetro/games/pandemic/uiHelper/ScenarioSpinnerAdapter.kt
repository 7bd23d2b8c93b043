/*
 * Spinner adapter that shows each scenario as a text with an image beside it. The closed spinner
 * and its drop-down list are both built by getCustomView. The objects and imageArray parameters
 * are parallel arrays that are read at the same position.
 */
package de.jaldetro.games.pandemic.uiHelper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import de.jaldetro.games.pandemic.R

open class ScenarioSpinnerAdapter(
    context: Context, private val objects: Array<String>, private val imageArray: Array<Int>
) : ArrayAdapter<String>(context, R.layout.scenario_spinner, R.id.scenarioSpinnerText, objects) {

    // region adapter
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return this.getCustomView(position, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return this.getCustomView(position, parent)
    }

    /**
     * A fresh layout is inflated on every call and convertView is never reused. imageArray must be
     * at least as long as objects, or the image lookup goes out of bounds.
     */
    private fun getCustomView(position: Int, parent: ViewGroup?): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view = inflater.inflate(R.layout.scenario_spinner, parent, false)

        val scenarioTextView = view.findViewById<TextView>(R.id.scenarioSpinnerText)
        scenarioTextView.text = objects[position]

        val scenarioImageView = view.findViewById<ImageView>(R.id.scenarioSpinnerImage)
        scenarioImageView.setImageResource(imageArray[position])

        return view
    }
    // endregion
}
