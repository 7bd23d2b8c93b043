/*
 * Shows one city's figures in a panel and lets the player change its lockdown level, mask policy
 * and disinfection, and its per-virus vaccination, quarantine and scientist assignments.
 * setCityToShow looks the city up in the game by name, and onResume then draws everything through
 * showCityDetailsOnFragment. That method fills the labels, wires the spinner, checkboxes and
 * button, builds one row map per known virus for the adapter, and swaps in a city chart. Per-virus
 * actions open activities for a result. onActivityResult applies the returned counts to the game,
 * and the onResume that follows redraws the panel.
 */
package de.jaldetro.games.pandemic.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.City
import de.jaldetro.games.pandemic.model.CityLockdownLevel
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.ui.AssignScientistsToTreatmentActivity
import de.jaldetro.games.pandemic.ui.QuarantineActivity
import de.jaldetro.games.pandemic.ui.UiGlobals
import de.jaldetro.games.pandemic.ui.VaccinationActivity
import de.jaldetro.games.pandemic.ui.getAssignScientistsToTreatmentActivityIntent
import de.jaldetro.games.pandemic.ui.getQuarantineActivityIntent
import de.jaldetro.games.pandemic.ui.getVaccinationActivityIntent
import de.jaldetro.games.pandemic.uiHelper.CityInfectionDetailsAdapter
import de.jaldetro.games.pandemic.uiHelper.IFocusLostListener
import de.jaldetro.games.pandemic.uiHelper.charts.ChartHelper
import de.jaldetro.games.pandemic.uiHelper.charts.ChartType
import de.jaldetro.games.pandemic.uiHelper.interfaces.IMapActivity

import kotlin.math.roundToLong

class CityDetailsFragment : Fragment(),  IFocusLostListener {
    // These variables handle the activity requests
    companion object {
        // Request Codes
        const val VACCINATION_REQUEST = 1
        /**
         * Each request code is distinct so that onActivityResult can tell which activity returned.
         */
        const val QUARANTINE_REQUEST = 2
        const val ASSIGN_SCIENTISTS_TO_TREATMENT_REQUEST = 3

        // Keys for infection details in city details
        const val CURRENTLY_INCIDENCE = "infectionIncidence"
        /**
         * Map keys for each infection row built in showCityDetailsOnFragment and handed to
         * CityInfectionDetailsAdapter, which reads the values back under the same keys.
         */
        const val ASSIGNED_SCIENTISTS = "infectionDetailAssignedScientists"
        const val ASSIGNED_SCIENTISTS_COSTS = "infectionDetailAssignedScientistsCosts"
        const val CURRENTLY_INFECTED = "infectionDetailCurrentlyInfected"
        const val CURRENTLY_CONTAGIOUS = "infectionDetailCurrentlyContagious"
        const val CURRENTLY_QUARANTINED = "infectionDetailTotalQuarantined"
        const val DEATH_TOLL = "infectionDetailDeathToll"
        const val TOTAL_RESISTANT = "infectionDetailTotalResistant"
        const val VACCINATED = "infectionDetailVaccinated"
        const val VIRUS_NAME = "infectionDetailVirusName"
        const val VIRUS_KEY = "infectionDetailVirusKey"
        const val QUARANTINE_ALLOCATED = "infectionDetailQuarantineAllocated"
    }

    /**
     * Set in onCreateView and hidden by onFocusLost.
     */
    private lateinit var fragmentView: View
    /**
     * Only assigned by setCityToShow; every drawing method reads it, so none may run before a city
     * has been set.
     */
    private lateinit var city: City
    /**
     * The host activity, captured in onCreateView; used to build the intents and the spinner
     * adapter.
     */
    private lateinit var fragmentContext: Context
    /**
     * Stays empty until setCityToShow runs, which lets onResume skip drawing while the lateinit
     * city is still unset.
     */
    private var mCityName = ""
    /**
     * Set to true by a disinfection and reported to the caller through refreshData.
     */
    private var mustRefreshData: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentView = inflater.inflate(R.layout.fragment_city_details, container, false)
        fragmentContext = this.activity!!

        return fragmentView
    }

    override fun onResume() {
        super.onResume()

        if(mCityName.isNotEmpty()) {
            showCityDetailsOnFragment()
        }
    }

    /**
     * Android delivers this before onResume, so the game is updated first and the onResume that
     * follows redraws the panel with the new numbers. Results that are not RESULT_OK, or that
     * carry no intent, leave the game unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            VACCINATION_REQUEST -> if (resultCode == Activity.RESULT_OK && data != null) {
                applyVaccine(data)
            }

            QUARANTINE_REQUEST -> if (resultCode == Activity.RESULT_OK && data != null) {
                applyQuarantine(data)
            }

            ASSIGN_SCIENTISTS_TO_TREATMENT_REQUEST -> if (resultCode == Activity.RESULT_OK && data != null) {
                assignScientistsToTreatment(data)
            }
        }
    }

    /**
     * Returns false when the panel was already hidden, and true when this call hid it.
     */
    override fun onFocusLost(): Boolean {
        if (fragmentView.visibility == View.GONE) return false

        fragmentView.visibility = View.GONE
        // Detaching the listener keeps the spinner from writing a lockdown level into the city
        // while the panel is hidden. showCityDetailsOnFragment attaches a fresh listener on the
        // next draw.
        requireView().findViewById<Spinner>(R.id.lockdownStatus).onItemSelectedListener = null
        return true
    }

    /**
     * Only selects the city; nothing is redrawn until the next showCityDetailsOnFragment, which
     * onResume triggers.
     */
    fun setCityToShow(cityName: String) {
        city = game.getCity(cityName)
        mCityName = city.name
    }

    private fun showCityDetailsOnFragment() {
        requireView().findViewById<TextView>(R.id.cityNameLabel).text = city.displayName
        requireView().findViewById<TextView>(R.id.detailsCityPopulation).text = city.population.toString()
        requireView().findViewById<TextView>(R.id.detailsCityIncidence).text = city.getIncidence().toString()
        requireView().findViewById<TextView>(R.id.detailsCityPopulationDensity).text = city.populationDensity.toString()
        requireView().findViewById<TextView>(R.id.detailsCityHospitalCapacity).text = city.hospitalCapacity.toString()
        requireView().findViewById<TextView>(R.id.detailsCityReservedHospitalCapacity).text = city.calculateReservedHospitalCapacity().toString()
        requireView().findViewById<TextView>(R.id.detailsCityAvailableHospitalCapacity).text = city.calculateFreeHospitalCapacity().toString()
        requireView().findViewById<TextView>(R.id.morale).text = String.format(UiGlobals.PERCENT_FORMATTER, city.morale * UiGlobals.PERCENT_100)

        showHygieneValue()

        requireView().findViewById<TextView>(R.id.maxRevenue).text = city.revenue.toString()
        requireView().findViewById<TextView>(R.id.currentRevenue).text = city.currentRevenue().toString()

        initializeLockdownData()

        val lockdownStatus = requireView().findViewById<Spinner>(R.id.lockdownStatus)
        // When the game is inactive the spinner is only disabled; any listener from an earlier
        // draw is left attached.
        if(!game.isActive()) lockdownStatus.isEnabled = false
        else {
            lockdownStatus.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    lockdownStatus.setSelection(0)
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The spinner position is used directly as the enum ordinal, so
                    // CityLockdownLevel.list must return names in values() order. For example,
                    // position 2 sets values()[2].
                    city.lockdown = CityLockdownLevel.values()[position]
                }
            }
            lockdownStatus.isEnabled = true
        }

        requireView().findViewById<TextView>(R.id.lockdownCostValue).text = city.calculateLockdownCost().toString()

        requireView().findViewById<TextView>(R.id.scientistsAtTreatment).text = city.calculateSumOfScientistsAtTreatment().toString()
        requireView().findViewById<TextView>(R.id.totalTreatmentCostValue).text = city.calculateSumOfScientistsAtTreatmentCost().toString()

        // add all infections to hash
        val data = ArrayList<Map<String, String>>()
        // Rows are sorted by virus display name, and viruses whose breakout is not yet known are
        // skipped, so they never appear in the list.
        for(infection in city.infections.sortedBy { it.virus.displayName }) {
            if(!infection.virus.knownBreakout) continue

            val item = HashMap<String, String>(8)
            item[VIRUS_NAME] = infection.virus.displayName
            item[VIRUS_KEY] = infection.virus.name
            item[CURRENTLY_INFECTED] = infection.calculateSumOfKnownCurrentlyInfected().toString()
            item[CURRENTLY_INCIDENCE] = city.getIncidenceOfVirus(infection.virus).toString()
            item[CURRENTLY_QUARANTINED] = (infection.quarantined).toString()
            item[QUARANTINE_ALLOCATED] = infection.assignedQuarantineCapacity.toString()
            item[TOTAL_RESISTANT] = infection.resistant.toString()
            item[DEATH_TOLL] = infection.deathToll.toString()
            item[VACCINATED] = infection.vaccinated.toString()
            item[ASSIGNED_SCIENTISTS] = infection.assignedScientists.toString()
            // Shows a flat cost of 25 per assigned scientist; for example, 4 scientists show 100.
            item[ASSIGNED_SCIENTISTS_COSTS] = (infection.assignedScientists * 25L).toString()
            // The contagious count is only revealed once research can detect the virus in its
            // incubation time; otherwise the placeholder text is shown.
            item[CURRENTLY_CONTAGIOUS] = if(infection.virus.research.detectInIncubationTime()) infection.contagious.toString() else UiGlobals.UNKNOWN_VALUE

            data.add(item)
        }

        initializeMaskPolicy()
        initializeDisinfection()

        // define list items
        val infectionList = requireView().findViewById<RecyclerView>(R.id.detailsCityInfections)

        // define data adapter for infection list
        infectionList.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(infectionList.context, RecyclerView.VERTICAL, false)

        infectionList.layoutManager = mLayoutManager
        // The fragment itself is passed to the adapter together with the row maps.
        infectionList.adapter = CityInfectionDetailsAdapter(data, infectionList.context, this)

        setUpCharts()
    }

    /**
     * Must run before the listener is attached in showCityDetailsOnFragment. setSelection here
     * uses the enum ordinal, so the initial selection matches the city's current lockdown.
     */
    private fun initializeLockdownData() {
        val lockdownNames = CityLockdownLevel.list(context!!).toMutableList()
        val adapter = ArrayAdapter(fragmentContext, R.layout.lockdown_spinner_list_item, lockdownNames)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val lockdownSpinner = requireView().findViewById<Spinner>(R.id.lockdownStatus)
        lockdownSpinner.adapter = adapter
        // Reads the lockdown from the game's copy of the city, fetched again by name.
        lockdownSpinner.setSelection(game.getCity(city.name).lockdown.ordinal)
    }

    private fun setUpCharts() {
        val cityChartFragment = GeneralChartFragment()
        val args = Bundle()
        args.putInt(ChartHelper.ARG_CHART_TYPE, ChartType.CITY.ordinal)
        args.putString(ChartHelper.ARG_CITY_NAME, city.name)
        cityChartFragment.arguments = args

        // commitNow puts the chart in synchronously, before this method returns; replace drops the
        // chart of the previous redraw.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.fragmentContainer, cityChartFragment)
            .setTransition(FragmentTransaction.TRANSIT_NONE)
            .commitNow()
    }

    /**
     * Opens the vaccination screen for this city and the given virus; the answer comes back in
     * onActivityResult under VACCINATION_REQUEST.
     */
    fun startVaccinationActivity(virusName: String) {
        val startVaccinate = getVaccinationActivityIntent(fragmentContext, city.name, virusName)
        startActivityForResult(startVaccinate, VACCINATION_REQUEST)
    }

    /**
     * Opens the quarantine screen; the answer comes back in onActivityResult under
     * QUARANTINE_REQUEST.
     */
    fun startQuarantineActivity(virusName: String) {
        val startQuarantine = getQuarantineActivityIntent(fragmentContext, city.name, virusName)
        startActivityForResult(startQuarantine, QUARANTINE_REQUEST)
    }

    /**
     * Opens the screen for assigning scientists to treatment; the answer comes back in
     * onActivityResult under ASSIGN_SCIENTISTS_TO_TREATMENT_REQUEST.
     */
    fun startAssignScientistsToInfectionActivity(virusName: String) {
        val startAssignScientists = getAssignScientistsToTreatmentActivityIntent(fragmentContext, city.name, virusName)
        startActivityForResult(startAssignScientists, ASSIGN_SCIENTISTS_TO_TREATMENT_REQUEST)
    }

    /**
     * A missing count extra defaults to 0. The vaccination goes through the game by name, and
     * setCityToShow then reloads the city field from the game afterwards.
     */
    private fun applyVaccine(data: Intent) {
        val cityName = data.getStringExtra(VaccinationActivity.CITY_NAME)!!
        val virusName = data.getStringExtra(VaccinationActivity.VIRUS_NAME)!!
        val vaccinationCount = data.getLongExtra(VaccinationActivity.VACCINATION_COUNT, 0)
        game.vaccinate(cityName, virusName, vaccinationCount)
        this.setCityToShow(cityName)
    }

    /**
     * The city field must be set to the returned city before applyQuarantine is called on it;
     * swapping these two lines would quarantine the previously shown city.
     */
    private fun applyQuarantine(data: Intent) {
        val cityName = data.getStringExtra(QuarantineActivity.CITY_NAME)!!
        val virusName = data.getStringExtra(QuarantineActivity.SELECTED_VIRUS)!!
        val quarantineCount = data.getLongExtra(QuarantineActivity.QUARANTINE_COUNT, 0)
        setCityToShow(cityName)
        city.applyQuarantine(virusName, quarantineCount)
    }

    /**
     * The scientist count is read as an Int, unlike the Long counts for vaccination and
     * quarantine, and defaults to 0 when the extra is missing.
     */
    private fun assignScientistsToTreatment(data: Intent) {
        val cityName = data.getStringExtra(AssignScientistsToTreatmentActivity.CITY_NAME)!!
        val virusName = data.getStringExtra(AssignScientistsToTreatmentActivity.VIRUS_NAME)!!
        val scientistCount = data.getIntExtra(AssignScientistsToTreatmentActivity.SCIENTIST_COUNT, 0)

        setCityToShow(cityName)
        game.assignScientistsToInfection(cityName, virusName, scientistCount)
    }

    /**
     * The mask card is shown only once masks have been researched; otherwise it is hidden.
     */
    private fun initializeMaskPolicy() {
        if (game.generalResearch.areMasksAvailable()) {
            val maskPolicyCard = requireView().findViewById<CardView>(R.id.maskPolicyCard)
            maskPolicyCard.visibility = View.VISIBLE

            val maskEnforce = requireView().findViewById<CheckBox>(R.id.enforceMask)
            maskEnforce.isChecked = city.maskPolicy.maskEnforced

            val maskResource = requireView().findViewById<CheckBox>(R.id.purchaseMask)
            maskResource.isChecked = city.maskPolicy.maskPurchased

            showMaskCosts()

            val maskInfo = requireView().findViewById<TextView>(R.id.purchaseMaskInfo)
            maskInfo.text = String.format(
                getString(R.string.purchase_mask_info),
                game.generalResearch.getMaskUsagePrice().roundToLong(),
                10000L
            )

            // Both listeners write to the game's city, found by name, rather than to the city
            // field. The two options exclude each other: checking one unchecks the other, and that
            // uncheck fires the other listener, which writes false to the model.
            maskEnforce.setOnCheckedChangeListener { _, isChecked ->
                game.cities.firstOrNull { it.name == this.city.name }?.maskPolicy?.maskEnforced = isChecked

                if (isChecked) {
                    maskResource.isChecked = false
                }
            }

            // For example, if enforce is checked and the player checks purchase, maskPurchased
            // becomes true, maskEnforced becomes false and the cost table appears.
            maskResource.setOnCheckedChangeListener { _, isChecked ->
                game.cities.firstOrNull { it.name == this.city.name }?.maskPolicy?.maskPurchased = isChecked

                if (isChecked) {
                    maskEnforce.isChecked = false
                }

                // Runs after the model is updated, so the cost table follows the new purchase
                // state.
                showMaskCosts()
            }
        } else {
            requireView().findViewById<CardView>(R.id.maskPolicyCard).visibility = View.GONE
        }
    }

    /**
     * The cost table is visible only while masks are purchased, and the cost is recalculated each
     * time it is shown.
     */
    private fun showMaskCosts() {
        val tableLayout = requireView().findViewById<TableLayout>(R.id.maskPolicyCostTable)
        if (city.maskPolicy.maskPurchased) {
            requireView().findViewById<TextView>(R.id.maskPolicyCostValue).text =
                city.calculateMaskPolicyCost().toString()
            tableLayout.visibility = View.VISIBLE
        } else {
            tableLayout.visibility = View.GONE
        }
    }

    /**
     * One tap applies the disinfectant, updates the hygiene label and flags the data as changed.
     * If the host implements IMapActivity, it also asks the host to refresh the money display. It
     * then recalculates the next cost and the button state and shows a confirmation message.
     */
    private fun initializeDisinfection() {
        refreshDisinfectData()
        requireView().findViewById<Button>(R.id.disinfectButton).setOnClickListener {
            city.applyDisinfectant()
            showHygieneValue()
            mustRefreshData = true
            (activity as? IMapActivity)?.refreshMoney()
            refreshDisinfectData()
            UiGlobals.showMessage(
                this.activity?.findViewById(android.R.id.content)!!,
                getString(R.string.disinfection_done)
            )
        }
    }

    /**
     * The button is enabled only for a positive cost the player can afford. For example, a cost of
     * 500 with 400 money disables it, and so does a cost of 0.
     */
    private fun refreshDisinfectData() {
        val disinfectCosts = city.calculateDisinfectCosts()

        requireView().findViewById<TextView>(R.id.disinfectCostsText).text =
            String.format(
                getString(R.string.disinfect_costs),
                disinfectCosts
            )

        val disinfectButton = requireView().findViewById<Button>(R.id.disinfectButton)
        disinfectButton.isEnabled = disinfectCosts > 0 && disinfectCosts <= game.player.money
    }

    /**
     * Tells the IFocusLostListener caller whether a disinfection has changed game data while this
     * panel was shown.
     */
    override fun refreshData(): Boolean {
        return mustRefreshData
    }

    /**
     * Called on every draw and again after each disinfection, since disinfection changes the
     * hygiene level.
     */
    private fun showHygieneValue() {
        requireView().findViewById<TextView>(R.id.hygieneLevel).text =
            String.format(UiGlobals.PERCENT_FORMATTER, city.hygieneLevel * UiGlobals.PERCENT_100)
    }
}
