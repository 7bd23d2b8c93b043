/*
 * Shows one virus's infection figures, specifications, research progress and scientist
 * assignments, and lets the player reassign scientists. onCreate resolves the virus by name, taken
 * from the launching intent or from the state saved by onSaveInstanceState. It then fills the
 * views, attaches a chart fragment and wires the button. The button opens the assignment screen
 * for a result. onActivityResult hands the three counts to the game and refreshes the views
 * through initializeData, which reads the virus held in the lateinit field.
 */
package de.jaldetro.games.pandemic.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.Virus
import de.jaldetro.games.pandemic.model.getGame
import de.jaldetro.games.pandemic.model.ResearchType
import de.jaldetro.games.pandemic.ui.fragments.GeneralChartFragment
import de.jaldetro.games.pandemic.uiHelper.InGameActivityBase
import de.jaldetro.games.pandemic.uiHelper.charts.ChartHelper
import de.jaldetro.games.pandemic.uiHelper.charts.ChartType

class VirusDetailsActivity : InGameActivityBase() {
    companion object {
        /**
         * Request code that onActivityResult checks to recognise the reply from the assignment
         * screen.
         */
        const val ASSIGN_SCIENTISTS_REQUEST = 1
        /**
         * The same key is used for the intent extra and for the saved instance state, so either
         * source yields the virus name.
         */
        const val VIRUS_NAME = "virusName"
    }

    /**
     * Assigned in onCreate before any helper runs; every view and the button read from this
     * object.
     */
    private lateinit var virus: Virus

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_virus_details)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The intent extra takes precedence; saved state is read only when the extra is absent,
        // and then savedInstanceState must be non-null.
        val virusName = if (intent.hasExtra(VIRUS_NAME)) {
            intent.getStringExtra(VIRUS_NAME)
        } else {
            savedInstanceState!!.getString(VIRUS_NAME)
        }
        // The resolved name must be non-null here; the virus object itself comes from the game,
        // not from the bundle.
        virus = getGame().getVirus(virusName!!)

        // Each of these steps reads the virus field, so they must follow its assignment.
        initializeActivityTitle()
        initializeData()
        setUpCharts()
        initializeAssignScientistsButton()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the name is saved; on recreation onCreate looks the virus up again from the game.
        outState.putString(VIRUS_NAME, virus.name)
        super.onSaveInstanceState(outState)
    }

    /**
     * The help content is keyed by this class's simple name.
     */
    override fun getHelpClassName() = VirusDetailsActivity::class.java.simpleName

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful reply that carries data for the assignment request changes anything; a
        // cancelled screen leaves the assignments unchanged.
        if (requestCode == ASSIGN_SCIENTISTS_REQUEST && resultCode == RESULT_OK && data != null) {
            // A missing extra counts as zero scientists for that research type.
            val knowledgeScientists = data.getIntExtra(AssignScientistsToResearchActivity.KNOWLEDGE_ASSIGNMENTS, 0)
            val treatmentScientists = data.getIntExtra(AssignScientistsToResearchActivity.TREATMENT_ASSIGNMENTS, 0)
            val vaccineScientists = data.getIntExtra(AssignScientistsToResearchActivity.VACCINE_ASSIGNMENTS, 0)

            getGame().assignScientistsToResearch(virus.name, knowledgeScientists, treatmentScientists, vaccineScientists)
            // Refreshes the views so the new scientist counts show; the chart fragment is not
            // rebuilt.
            initializeData()
        }
    }

    /**
     * Overwrites every value view from the current virus and game state, so it can run both from
     * onCreate and again after each reassignment.
     */
    private fun initializeData() {
        val isKnown = virus.research.detailsKnown()

        // infection statistics
        findViewById<TextView>(R.id.currentIncidenceValue).text = getGame().calculate7DaysIncidenceForVirus(virus.name).toString()
        findViewById<TextView>(R.id.currentInfectionsValue).text = getGame().calculateSumOfKnownCurrentlyInfected(virus.name).toString()
        findViewById<TextView>(R.id.quarantinedValue).text = virus.calculateSumOfQuarantined().toString()
        findViewById<TextView>(R.id.quarantineCapacityValue).text = virus.calculateSumOfQuarantineCapacity().toString()
        findViewById<TextView>(R.id.totalInfectedValue).text = virus.calculateSumOfKnownTotalInfected().toString()
        findViewById<TextView>(R.id.resistantValue).text = virus.calculateSumOfResistant().toString()
        findViewById<TextView>(R.id.deathsValue).text = virus.getDeathToll().toString()

        // assigned scientists
        findViewById<TextView>(R.id.assignedScientistsValue).text = virus.calculateSumOfAssignedScientistsForTreatment().toString()

        // virus specifications
        val virulenceValueTextView = findViewById<TextView>(R.id.virulenceLevelValue)
        val virulenceStartTextView = findViewById<TextView>(R.id.virulenceStartInDaysValue)
        val virulenceDurationTextView = findViewById<TextView>(R.id.virulenceDurationInDaysValue)
        val incubationTimeTextView = findViewById<TextView>(R.id.incubationTimeValue)
        val durationTextView = findViewById<TextView>(R.id.durationValue)
        val deadlinessTextView = findViewById<TextView>(R.id.deadlinessValue)
        val vaccinationCostTextView = findViewById<TextView>(R.id.vaccinationCostValue)
        val treatmentCostTextView = findViewById<TextView>(R.id.treatmentCostValue)
        // Specifications and costs appear only once research reveals the details; until then each
        // field shows the unknown placeholder.
        if (isKnown) {
            virulenceValueTextView.text = UiGlobals.FLOAT_STAT_FORMATTER.format(virus.virulenceLevel)
            virulenceStartTextView.text = virus.virulenceStartInDays.toString()
            virulenceDurationTextView.text = virus.virulenceDurationInDays.toString()
            incubationTimeTextView.text = virus.incubationTime.toString()
            durationTextView.text = virus.duration.toString()
            deadlinessTextView.text = UiGlobals.FLOAT_STAT_FORMATTER.format(virus.deadliness)
            findViewById<TextView>(R.id.treatmentEfficiencyValue).text = UiGlobals.FLOAT_STAT_FORMATTER.format(virus.treatmentEfficiency)
            vaccinationCostTextView.text = UiGlobals.FLOAT_STAT_FORMATTER.format(virus.research.vaccinationCost)
            // The treatment cost is fixed text rather than a value read from the virus.
            treatmentCostTextView.text = 25L.toString()
        } else {
            virulenceValueTextView.text = UiGlobals.UNKNOWN_VALUE
            virulenceStartTextView.text = UiGlobals.UNKNOWN_VALUE
            virulenceDurationTextView.text = UiGlobals.UNKNOWN_VALUE
            incubationTimeTextView.text = UiGlobals.UNKNOWN_VALUE
            durationTextView.text = UiGlobals.UNKNOWN_VALUE
            deadlinessTextView.text = UiGlobals.UNKNOWN_VALUE
            findViewById<TextView>(R.id.treatmentEfficiencyValue).text = UiGlobals.UNKNOWN_VALUE
            vaccinationCostTextView.text = UiGlobals.UNKNOWN_VALUE
            treatmentCostTextView.text = UiGlobals.UNKNOWN_VALUE
        }

        // research
        findViewById<TextView>(R.id.knowledgeValue).text = UiGlobals.PERCENT_FORMATTER.format(virus.research.getProgress(ResearchType.KNOWLEDGE) * UiGlobals.PERCENT_100)
        // As for knowledge above, progress is multiplied by UiGlobals.PERCENT_100 before percent
        // formatting.
        findViewById<TextView>(R.id.treatmentValue).text = UiGlobals.PERCENT_FORMATTER.format(virus.research.getProgress(ResearchType.TREATMENT) * UiGlobals.PERCENT_100)
        findViewById<TextView>(R.id.vaccineValue).text = UiGlobals.PERCENT_FORMATTER.format(virus.research.getProgress(ResearchType.VACCINE) * UiGlobals.PERCENT_100)

        // assigned scientists
        findViewById<TextView>(R.id.assignedScientistsTotalValue).text = (virus.research.getScientists(ResearchType.KNOWLEDGE) +
                virus.research.getScientists(ResearchType.VACCINE) + virus.research.getScientists(ResearchType.TREATMENT)).toString()
        // The total shown above is the sum of these three per-type counts.
        findViewById<TextView>(R.id.assignedScientistsKnowledgeValue).text = virus.research.getScientists(ResearchType.KNOWLEDGE).toString()
        findViewById<TextView>(R.id.assignedScientistsTreatmentValue).text = virus.research.getScientists(ResearchType.TREATMENT).toString()
        findViewById<TextView>(R.id.assignedScientistsVaccinationValue).text = virus.research.getScientists(ResearchType.VACCINE).toString()
    }

    private fun initializeActivityTitle() {
        // Appends the virus's complete display name to the current title after a space; this runs
        // once per onCreate.
        title = "$title ${virus.completeDisplayName}"
    }

    private fun initializeAssignScientistsButton() {
        findViewById<Button>(R.id.assignScientistsButton).setOnClickListener {
            // Passes the name rather than the object, since only the name travels in the intent.
            showAssignScientists(virus.name)
        }
    }

    private fun showAssignScientists(virusName: String) {
        val intent = getAssignScientistsToResearchActivityIntent(this, virusName)
        // This request code is what lets onActivityResult pick out the reply.
        startActivityForResultWithoutSave(intent, ASSIGN_SCIENTISTS_REQUEST)
    }

    private fun setUpCharts() {
        val fragment = GeneralChartFragment()
        val args = Bundle()
        // The fragment reads the chart type as an ordinal, plus the virus name, under
        // ChartHelper's keys, so these keys must match.
        args.putInt(ChartHelper.ARG_CHART_TYPE, ChartType.VIRUS.ordinal)
        args.putString(ChartHelper.ARG_VIRUS_NAME, virus.name)
        fragment.arguments = args

        // commitNow runs synchronously, so the chart fragment is attached before onCreate returns.
        // replace drops the chart that Android restored when it recreated this screen.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .setTransition(FragmentTransaction.TRANSIT_NONE)
            .commitNow()
    }
}
