/*
 * Shows one connection between two cities and lets the player change its lockdown level. A caller
 * first stores the two city names with setCitiesToShowConnection. On resume, if both names are
 * set, the fragment finds the matching connection and displays its stored and currently calculated
 * travellers and revenue. Picking a spinner item writes the new lockdown level to the connection
 * and refreshes the calculated figures. onFocusLost hides the view and detaches the spinner
 * listener.
 */
package de.jaldetro.games.pandemic.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.CityConnectionLockdownLevel
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.uiHelper.IFocusLostListener

class CityConnectionDetailsFragment : Fragment(), IFocusLostListener {
    /**
     * An empty name means no connection has been chosen yet, and onResume then skips the display.
     */
    private var cityName1 = ""
    private var cityName2 = ""
    private lateinit var fragmentView: View
    /**
     * These getters look up the view on every access through requireView, so they work only while
     * the fragment's view exists.
     */
    private val title get() = requireView().findViewById<TextView>(R.id.title)
    private val travellers get() = requireView().findViewById<TextView>(R.id.travellers)
    private val currentTravellers get() = requireView().findViewById<TextView>(R.id.currentTravellers)
    private val revenue get() = requireView().findViewById<TextView>(R.id.revenue)
    private val currentRevenue get() = requireView().findViewById<TextView>(R.id.currentRevenue)
    private val lockdownStatus get() = requireView().findViewById<Spinner>(R.id.lockdownStatus)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_city_connection_details, container, false)
        return fragmentView
    }

    override fun onResume() {
        super.onResume()

        if (cityName1.isNotEmpty() && cityName2.isNotEmpty()) {
            showCitiesConnectionDetails()
        }
    }

    /**
     * Returns true only when this call actually hid the view, signalling that a redraw is needed;
     * a second call returns false.
     */
    override fun onFocusLost(): Boolean {
        var redraw = false

        if (fragmentView.visibility != View.GONE) {
            fragmentView.visibility = View.GONE
            redraw = true
            // The listener is detached so the hidden spinner can no longer write lockdown levels
            // to the connection.
            lockdownStatus.onItemSelectedListener = null
        }

        return redraw
    }

    fun setCitiesToShowConnection(cityName1: String, cityName2: String) {
        this.cityName1 = cityName1
        this.cityName2 = cityName2
    }

    private fun showCitiesConnectionDetails() {
        // The match depends on order: city1 must equal cityName1. A pair given in reverse, or one
        // that is not found, makes the !! throw.
        val connection = game.cityConnections.find { it.city1.name == cityName1 && it.city2.name == cityName2 }!!

        val displayNameC1 = game.getCity(connection.city1.name).displayName
        val displayNameC2 = game.getCity(connection.city2.name).displayName

        title.text = getString(R.string.city_connection_title, displayNameC1, displayNameC2)
        travellers.text = connection.travellers.toString()
        currentTravellers.text = connection.calculateTravellers().toString()
        revenue.text = connection.revenue.toString()
        currentRevenue.text = connection.calculateRevenue().toString()

        initializeLockdownData(connection.lockdown)

        // While the game is inactive the spinner is disabled and no listener is attached, so the
        // level is only shown.
        if (game.isActive().not()) {
            lockdownStatus.isEnabled = false
        } else {
            lockdownStatus.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // If nothing is selected, the spinner falls back to position 0.
                    lockdownStatus.setSelection(0)
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Spinner positions map straight to enum ordinals, so position 2 becomes
                    // values()[2]. The items from CityConnectionLockdownLevel.list must therefore
                    // follow the enum's declaration order.
                    connection.lockdown = CityConnectionLockdownLevel.values()[position]
                    currentTravellers.text = connection.calculateTravellers().toString()
                    currentRevenue.text = connection.calculateRevenue().toString()
                }
            }
            lockdownStatus.isEnabled = true
        }
    }

    private fun initializeLockdownData(lockdown: CityConnectionLockdownLevel) {
        val items = CityConnectionLockdownLevel.list(this.context!!).toMutableList()
        val adapter = ArrayAdapter(
            activity!!,
            R.layout.lockdown_spinner_list_item,
            items
        )

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        lockdownStatus.adapter = adapter
        // The initial selection uses the same position-to-ordinal mapping, so it shows the
        // connection's stored level.
        lockdownStatus.setSelection(lockdown.ordinal)
    }
}
