package de.jaldetro.games.pandemic.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.City
import de.jaldetro.games.pandemic.model.CityConnection
import de.jaldetro.games.pandemic.model.CityConnectionLockdownLevel
import de.jaldetro.games.pandemic.model.CityLockdownLevel
import de.jaldetro.games.pandemic.model.MaskPolicy
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.ui.UiGlobals
import de.jaldetro.games.pandemic.uiHelper.IFocusLostListener
import de.jaldetro.games.pandemic.uiHelper.interfaces.IMapActivity

import java.util.Locale

/**
 * The type General dashboard fragment.
 */
class GeneralDashboardFragment : Fragment(), IFocusLostListener {
    private lateinit var fragmentView: View
    private lateinit var fragmentContext: Context
    private lateinit var lockDownList: MutableList<String>
    private lateinit var connectionsLockDownList: MutableList<String>
    private lateinit var lockdownDifferent: String
    private lateinit var generalMaskPolicy: MaskPolicy
    private var mustRefreshData: Boolean = false
    private var cityLockdownSelectedPosition: Int = 0
    private var cityConnectionLockdownSelectedPosition: Int = 0
    private lateinit var parentActivity: IMapActivity

    /**
     * @see androidx.fragment.app.Fragment.onCreateView
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        fragmentView = inflater.inflate(R.layout.fragment_general_dashboard, container, false)
        fragmentContext = requireContext()
        // The cast throws if the host activity does not implement IMapActivity.
        parentActivity = activity as IMapActivity

        // Uppercased with the default locale, the same way every level label in this class is
        // uppercased, so the string comparisons line up.
        lockdownDifferent = getString(R.string.lockdown_different).uppercase(Locale.getDefault())

        return fragmentView
    }

    /**
     * @see androidx.fragment.app.Fragment.onViewCreated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeSpinners()
        initializeButtons()
        initializeMaskPolicy()
        initializeDisinfection()
    }

    /**
     * @see de.jaldetro.games.pandemic.uiHelper.IFocusLostListener.onFocusLost
     */
    override fun onFocusLost(): Boolean {
        // Returns true only for the call that hides the view. Later calls return false. Only the
        // city lockdown spinner's listener is cleared here.
        return if (fragmentView.visibility != View.GONE) {
            fragmentView.visibility = View.GONE
            val spinnerLockdownList: Spinner = requireView().findViewById(R.id.lockdownStatus)

            spinnerLockdownList.onItemSelectedListener = null

            true
        } else false
    }

    /**
     * @see de.jaldetro.games.pandemic.uiHelper.IFocusLostListener.refreshData
     */
    override fun refreshData(): Boolean {
        // Once a disinfection has touched a city, this stays true; nothing in this class resets
        // it.
        return mustRefreshData
    }

    /**
     * Initializes the Spinners.
     */
    private fun initializeSpinners() {
        initializeLockdownData()
        initializeCityConnectionsLockdownData()
    }

    /**
     * Initialize the lockdown Spinner,
     * and fills the Spinner values with the lockdown stages.
     * Sets the current lockdown state.
     * This is either the lockdown for all cities or different if the cities have different lockdown.
     * Registers a select item listener.
     */
    private fun initializeLockdownData() {
        lockDownList = CityLockdownLevel.list(requireContext()).toMutableList()
        val adapter: ArrayAdapter<String> =
            ArrayAdapter(
                fragmentContext,
                R.layout.lockdown_spinner_list_item,
                lockDownList
            )

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinnerLockdownList: Spinner = requireView().findViewById(R.id.lockdownStatus)
        spinnerLockdownList.adapter = adapter
        val lockDownStatus: String = getLockDownCurrentSelection()
        requireView().findViewById<TextView>(R.id.lockdownCurrentStatus).text = lockDownStatus

        // In an inactive game the spinner is disabled and gets no listener, so its stored position
        // stays at 0.
        if (!game.isActive()) {
            spinnerLockdownList.isEnabled = false
        } else {
            // The listener only records the position. Nothing is applied until the apply button is
            // pressed. setSelection below also fires this listener, so the stored position starts
            // at the shown entry.
            spinnerLockdownList.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    cityLockdownSelectedPosition = position
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // Do nothing
                }
            }
            spinnerLockdownList.isEnabled = true
        }
        // The status text must match an entry exactly. When cities differ, lockdownDifferent
        // matches no entry, so the spinner falls back to the highest level any city holds.
        val selected: String? = lockDownList.firstOrNull { it == lockDownStatus }
        spinnerLockdownList.setSelection(
            lockDownList.indexOf(
                selected ?: getMaxCityLockDownValuePossible()
            )
        )
    }

    /**
     * Initialize the connections lockdown Spinner,
     * and fills the Spinner values with the connections lockdown stages.
     * Sets the current connections lockdown state.
     * This is either the lockdown for all connections or different if the connections have different lockdown.
     * Registers a select item listener.
     */
    private fun initializeCityConnectionsLockdownData() {
        connectionsLockDownList = CityConnectionLockdownLevel.list(requireContext()).toMutableList()
        val adapter: ArrayAdapter<String> =
            ArrayAdapter(
                fragmentContext,
                R.layout.lockdown_spinner_list_item,
                connectionsLockDownList
            )

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinnerLockdownList: Spinner =
            requireView().findViewById(R.id.connectionsLockdownStatus)
        spinnerLockdownList.adapter = adapter
        val lockDownStatus: String = getCityConnectionLockDownCurrentSelection()
        requireView().findViewById<TextView>(R.id.connectionsLockdownCurrentStatus).text =
            lockDownStatus

        if (!game.isActive()) {
            spinnerLockdownList.isEnabled = false
        } else {
            spinnerLockdownList.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    cityConnectionLockdownSelectedPosition = position
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // Do nothing
                }
            }
            spinnerLockdownList.isEnabled = true
        }
        val selected: String? = connectionsLockDownList.firstOrNull { it == lockDownStatus }
        spinnerLockdownList.setSelection(
            connectionsLockDownList.indexOf(
                selected ?: getMaxCityConnectionLockDownValuePossible()
            )
        )
    }

    /**
     * Sets the lockdown level of all cities.
     *
     * @param cityLockdownLevel The city lockdown level
     */
    private fun setLockdownLevelAllCities(cityLockdownLevel: CityLockdownLevel) {
        for (city: City in game.cities) {
            city.lockdown = cityLockdownLevel
        }
    }

    /**
     * Sets the lockdown level of all city connections.
     *
     * @param cityConnectionLockdownLevel The connections lockdown level
     */
    private fun setLockdownLevelAllCityConnections(cityConnectionLockdownLevel: CityConnectionLockdownLevel) {
        for (cityConnection: CityConnection in game.cityConnections) {
            cityConnection.lockdown = cityConnectionLockdownLevel
        }
    }

    /**
     * Gets the current lockdown selection state.
     * This can either be lockDown level of all cities or lockdown different if cities have different lockdown.
     *
     * @return String with the current lock down level
     */
    private fun getLockDownCurrentSelection(): String {
        // game.cities must not be empty, because index 0 is read. Levels are compared by their
        // uppercased labels. For example, if all cities share one level, that label is returned;
        // one differing city makes it lockdownDifferent.
        var returnVal: String =
            getString(game.cities[0].lockdown.value).uppercase(Locale.getDefault())
        for (city: City in game.cities) {
            if (returnVal != getString(city.lockdown.value).uppercase(Locale.getDefault())) {
                returnVal = lockdownDifferent
            }
        }

        return returnVal
    }

    /**
     * Gets the current cities connections lockdown selection state.
     * This can either be lockDown level of all connections or lockdown different if connections have different lockdown.
     *
     * @return String with the current lock down level
     */
    private fun getCityConnectionLockDownCurrentSelection(): String {
        // game.cityConnections must not be empty. Comparison works the same way as for cities.
        var returnVal: String =
            getString(game.cityConnections[0].lockdown.value).uppercase(Locale.getDefault())
        for (cityConnection: CityConnection in game.cityConnections) {
            if (returnVal != getString(cityConnection.lockdown.value).uppercase(Locale.getDefault())) {
                returnVal = lockdownDifferent
            }
        }

        return returnVal
    }

    /**
     * Gets the highest connections lockdown level possible.
     *
     * @return String with the Lockdown level
     */
    private fun getMaxCityConnectionLockDownValuePossible(): String {
        // "Highest" means the largest enum ordinal, so the order of the enum entries defines
        // severity.
        var highestLockDownLevel: CityConnectionLockdownLevel =
            game.cityConnections[0].lockdown
        for (cityConnection: CityConnection in game.cityConnections) {
            if (highestLockDownLevel.ordinal < cityConnection.lockdown.ordinal) {
                highestLockDownLevel = cityConnection.lockdown
            }
        }

        return getString(highestLockDownLevel.value).uppercase(Locale.getDefault())
    }

    /**
     * Gets the highest lockdown level possible.
     *
     * @return String with the Lockdown level
     */
    private fun getMaxCityLockDownValuePossible(): String {
        var highestLockDownLevel: CityLockdownLevel =
            game.cities[0].lockdown
        for (city: City in game.cities) {
            if (highestLockDownLevel.ordinal < city.lockdown.ordinal) {
                highestLockDownLevel = city.lockdown
            }
        }

        return getString(highestLockDownLevel.value).uppercase(Locale.getDefault())
    }

    /**
     * Sets up the mask policy settings.
     */
    private fun initializeMaskPolicy() {
        if (game.generalResearch.areMasksAvailable()) {
            requireView().findViewById<CardView>(R.id.maskPolicyCard).visibility =
                View.VISIBLE

            generalMaskPolicy = getGeneralMaskPolicy()

            showMaskCosts()

            requireView().findViewById<CheckBox>(R.id.enforceMask).isChecked =
                generalMaskPolicy.maskEnforced
            // Enforcing and purchasing exclude each other. Checking one unchecks the other, and
            // that fires the other listener, which writes false to every city.
            requireView().findViewById<CheckBox>(R.id.enforceMask).setOnCheckedChangeListener { buttonView, isChecked ->
                for (city: City in game.cities) {
                    city.maskPolicy.maskEnforced = isChecked
                }

                if (isChecked) {
                    requireView().findViewById<CheckBox>(R.id.purchaseMask).isChecked =
                        false
                }
            }

            requireView().findViewById<CheckBox>(R.id.purchaseMask).isChecked =
                generalMaskPolicy.maskPurchased
            requireView().findViewById<CheckBox>(R.id.purchaseMask).setOnCheckedChangeListener { buttonView, isChecked ->
                for (city: City in game.cities) {
                    city.maskPolicy.maskPurchased = isChecked
                }
                generalMaskPolicy.maskPurchased = isChecked

                if (isChecked) {
                    requireView().findViewById<CheckBox>(R.id.enforceMask).isChecked =
                        false
                }

                // Table visibility follows generalMaskPolicy.maskPurchased, not the checkbox
                // itself.
                showMaskCosts()
            }
        } else {
            requireView().findViewById<CardView>(R.id.maskPolicyCard).visibility = View.GONE
        }
    }

    /**
     * Shows the actual mask cost.
     */
    private fun showMaskCosts() {
        if (generalMaskPolicy.maskPurchased) {
            val maskPolicyCosts = requireView().findViewById<TextView>(R.id.maskPolicyCostValue)

            // Costs are summed as Long across all cities.
            var totalCosts: Long = 0L
            for (city: City in game.cities) {
                totalCosts += city.calculateMaskPolicyCost()
            }

            maskPolicyCosts.text = totalCosts.toString()

            val maskPolicyCostTable = requireView().findViewById<TableLayout>(R.id.maskPolicyCostTable)
            maskPolicyCostTable.visibility = View.VISIBLE
        } else {
            val maskPolicyCostTable = requireView().findViewById<TableLayout>(R.id.maskPolicyCostTable)
            maskPolicyCostTable.visibility = View.GONE
        }
    }

    /**
     * Gets the general mask policy.
     * If at least one city has different policies the general policy ist setup as mask policy off.
     *
     * @return General mask policy
     */
    private fun getGeneralMaskPolicy(): MaskPolicy {
        // If any city's flags differ from the first city's, both flags are reported as false,
        // meaning the policy shows as off.
        val returnValue: MaskPolicy = MaskPolicy().apply { restore(game.cities[0].maskPolicy.persist()) }

        // check for different purchased or enforced policies
        for (city: City in game.cities) {
            if (city.maskPolicy.maskPurchased != returnValue.maskPurchased ||
                city.maskPolicy.maskEnforced != returnValue.maskEnforced
            ) {
                returnValue.maskPurchased = false
                returnValue.maskEnforced = false
            }
        }

        return returnValue
    }

    /**
     * Initialize the disinfection UI elements.
     */
    private fun initializeDisinfection() {
        refreshDisinfectData()
        requireView().findViewById<Button>(R.id.disinfectButton).setOnClickListener {
            for (city: City in game.cities) {
                // Only cities below full hygiene (1.0) are disinfected. mustRefreshData turns true
                // only if at least one city was.
                if (city.hygieneLevel < 1.0) {
                    city.applyDisinfectant()
                    mustRefreshData = true
                }
            }
            refreshDisinfectData()
            // refreshMoney is called only when the host implements IMapActivity. The message below
            // requires the fragment to still be attached.
            val parent: FragmentActivity? = activity

            if (parent is IMapActivity) {
                parent.refreshMoney()
            }

            UiGlobals.showMessage(
                this.activity!!.findViewById(android.R.id.content),
                getString(R.string.disinfection_done)
            )
        }
    }

    /**
     * Refresh the disinfection costs text, the disinfect button state and the hygiene statistics.
     */
    private fun refreshDisinfectData() {
        var disinfectCosts: Long = 0L
        for (city: City in game.cities) {
            disinfectCosts += city.calculateDisinfectCosts()
        }
        requireView().findViewById<TextView>(R.id.disinfectCostsText).text =
            String.format(
                getString(R.string.disinfect_costs),
                disinfectCosts
            )

        // Enabled only when there is something to pay for and the player can afford the whole sum.
        // A total of 0 disables the button regardless of money.
        requireView().findViewById<Button>(R.id.disinfectButton).isEnabled =
            0 < disinfectCosts && disinfectCosts <= game.player.money
        refreshCityHygieneStatistics()
    }

    /**
     * Apply all cities lockdown for selected spinner entry and update the display.
     *
     * @param position Selected spinner position
     */
    private fun applyCityLockdown(position: Int) {
        // The spinner position is used directly as an index into values(), so
        // CityLockdownLevel.list must return its labels in the same order as values().
        val lockdownLevel: CityLockdownLevel =
            CityLockdownLevel.values()[position]
        setLockdownLevelAllCities(
            lockdownLevel
        )
        requireView().findViewById<TextView>(R.id.lockdownCurrentStatus).text =
            getString(lockdownLevel.value).uppercase(Locale.getDefault())
    }

    /**
     * Apply all cities connections lockdown for selected spinner entry and update the display.
     *
     * @param position Selected spinner position
     */
    private fun applyCityConnectionLockdown(position: Int) {
        // Same rule as the city lockdown: CityConnectionLockdownLevel.list must keep the order of
        // values().
        val cityConnectionLockdownLevel: CityConnectionLockdownLevel =
            CityConnectionLockdownLevel
                .values()[position]
        setLockdownLevelAllCityConnections(
            cityConnectionLockdownLevel
        )
        requireView().findViewById<TextView>(R.id.connectionsLockdownCurrentStatus).text =
            getString(cityConnectionLockdownLevel.value).uppercase(Locale.getDefault())
    }

    /**
     * Registers button listener for this fragment.
     */
    private fun initializeButtons() {
        // Connection lockdown is applied before city lockdown. Both use the positions the spinner
        // listeners last stored, which start at 0, so an untouched or disabled spinner applies the
        // first level.
        requireView().findViewById<Button>(R.id.applyLockdownButton).setOnClickListener {
            applyCityConnectionLockdown(cityConnectionLockdownSelectedPosition)
            applyCityLockdown(cityLockdownSelectedPosition)
        }
    }

    /**
     * Refreshes the city statistics.
     */
    private fun refreshCityHygieneStatistics() {
        val hygieneAverageValue: Double = getHygieneAverage()
        val minHygieneLevelValue: Double = getMinHygieneLevel()

        // Hygiene is a fraction shown as a percentage with two decimals, for example 0.8734
        // becomes "87.34".
        requireView().findViewById<TextView>(R.id.averageHygieneLevel).text =
            String.format(UiGlobals.PERCENT_FORMATTER, hygieneAverageValue * UiGlobals.PERCENT_100)
        requireView().findViewById<TextView>(R.id.minHygieneLevel).text =
            String.format(UiGlobals.PERCENT_FORMATTER, minHygieneLevelValue * UiGlobals.PERCENT_100)
        requireView().findViewById<TextView>(R.id.cityWithMinHygieneLevel).text =
            getLowestHygieneLevelCity().displayName

        // Exact Double comparison: the rows for the lowest city are hidden only when the minimum
        // equals the average, that is, when every city has the same hygiene level.
        val average: Boolean = hygieneAverageValue == minHygieneLevelValue
        requireView().findViewById<TableRow>(R.id.rowLowestHygieneLevel).visibility =
            if(average) View.GONE else View.VISIBLE
        requireView().findViewById<TableRow>(R.id.lowestHygieneLevelCity).visibility =
            if(average) View.GONE else View.VISIBLE


    }

    /**
     * Calculates the average hygiene level.
     *
     * @return the average
     */
    private fun getHygieneAverage(): Double {
        return game.cities.map { city -> city.hygieneLevel }.average()
    }

    /**
     * Gets the min hygiene level.
     *
     * @return the min
     */
    private fun getMinHygieneLevel(): Double {
        return getLowestHygieneLevelCity().hygieneLevel
    }

    /**
     * Gets the city with the lowest hygiene level.
     *
     * @return the city with the lowest hygiene level
     */
    private fun getLowestHygieneLevelCity(): City {
        // sortedBy is stable, so on a tie the city that comes first in game.cities is chosen. An
        // empty city list makes index 0 throw.
        val cityLowestHygieneLevelList = game.cities.sortedBy { city -> city.hygieneLevel }

        return cityLowestHygieneLevelList[0]
    }
}
