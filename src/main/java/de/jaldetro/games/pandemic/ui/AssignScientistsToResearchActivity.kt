/*
 * Shows one virus's research and lets the player spread scientists over its knowledge, treatment
 * and vaccine research, then returns the chosen counts to the caller as result extras. onCreate
 * loads the virus named in the launching intent, copies its current per-type counts into the
 * fields, fills in the read-only figures and builds the three spinners. Each spinner offers 0 up
 * to what is left of the shared pool after the other two counts are taken. When any selection
 * changes, the listener stores all three counts, rebuilds every spinner and recomputes the daily
 * cost. The model is not changed here; the assign button only packs the counts into the result.
 */
package de.jaldetro.games.pandemic.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.GameMagic
import de.jaldetro.games.pandemic.model.ResearchType
import de.jaldetro.games.pandemic.model.Virus
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.uiHelper.InGameActivityBase

class AssignScientistsToResearchActivity : InGameActivityBase() {
    /**
     * VIRUS_NAME is read from the launching intent, and the three assignment keys carry the Int
     * counts back in the result intent.
     */
    companion object {
        public const val VIRUS_NAME = "virus_name"
        public const val KNOWLEDGE_ASSIGNMENTS = "knowledge_assignments"
        public const val TREATMENT_ASSIGNMENTS = "treatment_assignments"
        public const val VACCINE_ASSIGNMENTS = "vaccine_assignments"
    }

    /** Scientist counts currently assigned per research type. */
    private var knowledgeCount: Int = 0
    /**
     * The counts start from the model in onCreate and then follow the spinner selections, so they
     * hold the player's pending choice rather than the model's values.
     */
    private var treatmentCount: Int = 0
    private var vaccineCount: Int = 0

    /**
     * Set in onCreate before any helper runs; initializeData, initializeSpinners and
     * calculateTotal all read it, so none of them may be called earlier.
     */
    private lateinit var virus: Virus

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_assign_scientists_to_research)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val virusName = this.getIntent().getStringExtra(VIRUS_NAME)

        // The !! throws if the intent carries no virus name, so launch this screen through
        // getAssignScientistsToResearchActivityIntent.
        this.virus = game.getVirus(virusName!!)
        // The counts must be loaded before initializeSpinners, which uses them both as the
        // selected positions and to shrink the other spinners' ranges.
        this.knowledgeCount = virus.research.getScientists(ResearchType.KNOWLEDGE)
        this.treatmentCount = virus.research.getScientists(ResearchType.TREATMENT)
        this.vaccineCount = virus.research.getScientists(ResearchType.VACCINE)

        initializeActivityTitle(virus.displayName)

        initializeData()
        initializeSpinners()

        val assignScientistsButton: Button = findViewById(R.id.assignScientists)
        // When the game is not active, the button is disabled and no result is ever set, so the
        // caller gets Android's default cancelled result when the user leaves.
        if (!game.isActive()) {
            assignScientistsButton.setEnabled(false)
        } else {
            assignScientistsButton.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    // Select current 'knowledge assignment'
                    val knowledgeSpinner: Spinner = findViewById(R.id.knowledgeResearchScientists)
                    // Item values equal their positions, so converting the text to Int yields the
                    // same count that the listener reads through selectedItemPosition.
                    val knowledgeAssignment = knowledgeSpinner.getSelectedItem().toString().toInt()

                    // Select current 'treatment assignment'
                    val treatmentSpinner: Spinner = findViewById(R.id.treatmentResearchScientists)
                    val treatmentAssignment = treatmentSpinner.getSelectedItem().toString().toInt()

                    // Select current 'vaccine assignment'
                    val vaccineSpinner: Spinner = findViewById(R.id.vaccineResearchScientists)
                    val vaccineAssignment = vaccineSpinner.getSelectedItem().toString().toInt()

                    Log.i("sxDEBUG", "The scientists are assigned as follows: " + knowledgeAssignment + " for knowledge, " + treatmentAssignment + " for treatment, " + vaccineAssignment + " for vaccine.")

                    val resultIntent: Intent = Intent()
                    resultIntent.putExtra(KNOWLEDGE_ASSIGNMENTS, knowledgeAssignment)
                    resultIntent.putExtra(TREATMENT_ASSIGNMENTS, treatmentAssignment)
                    resultIntent.putExtra(VACCINE_ASSIGNMENTS, vaccineAssignment)
                    // RESULT_OK with the three counts is the only result this screen sets;
                    // applying them is left to the caller.
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
            })
        }
    }

    override fun getHelpClassName(): String {
        return AssignScientistsToResearchActivity::class.java.simpleName
    }

    private fun initializeActivityTitle(virusDisplayName: String) {
        // The display name is appended directly after the current title, with no separator.
        this.setTitle(this.getTitle().toString() + virusDisplayName)
    }

    /**
     * The per-type costs and the initial total come from the model's own calculation, while later
     * selection changes are recomputed locally by calculateTotal.
     */
    private fun initializeData() {
        // Initialize money data.
        val moneyValueView: TextView = findViewById(R.id.moneyValue)
        moneyValueView.setText(game.player.money.toString())
        // Initialize available scientists data.
        val availableScientistsValueView: TextView = findViewById(R.id.availableScientistsValue)
        availableScientistsValueView.setText(game.player.availableScientists.toString())
        // Initialize total scientists data.
        val totalScientistsValueView: TextView = findViewById(R.id.totalScientistsValue)
        totalScientistsValueView.setText(game.getTotalScientists().toString())

        // Initialize cost for knowledge research.
        val costPerDayKnowledgeValue: TextView = findViewById(R.id.costKnowledgePerDayValue)
        costPerDayKnowledgeValue.setText(virus.research.getResearchCostPerDay(ResearchType.KNOWLEDGE).toString())
        // Initialize cost for treatment research.
        val costPerDayTreatmentValue: TextView = findViewById(R.id.costTreatmentPerDayValue)
        costPerDayTreatmentValue.setText(virus.research.getResearchCostPerDay(ResearchType.TREATMENT).toString())
        // Initialize cost for vaccine research.
        val costPerDayVaccineValue: TextView = findViewById(R.id.costVaccinePerDayValue)
        costPerDayVaccineValue.setText(virus.research.getResearchCostPerDay(ResearchType.VACCINE).toString())

        // Initialize total cost data.
        val totalCostPerDayValue: TextView = findViewById(R.id.totalCostPerDayValue)
        totalCostPerDayValue.setText(virus.research.calculateResearchCost().toString())
    }

    private fun initializeSpinners() {
        // Get reference to knowledge research spinner.
        val knowledgeSpinner: Spinner = findViewById(R.id.knowledgeResearchScientists)
        // Get reference to treatment research spinner.
        val treatmentSpinner: Spinner = findViewById(R.id.treatmentResearchScientists)
        // Get reference to vaccine research spinner.
        val vaccineSpinner: Spinner = findViewById(R.id.vaccineResearchScientists)

        // The pool treats this virus's scientists as free again so they can be moved between
        // types. For example, with 5 available and 5 held here the pool is 10, and with treatment
        // 2 and vaccine 0 the knowledge spinner offers 0 to 8 unless the cap is lower.
        val formerlyAvailableScientists: Int = game.player.availableScientists + virus.research.getTotalScientists()

        // At most 20 scientists can be assigned per research type.
        initializeSpinner(knowledgeSpinner, knowledgeCount, minOf(GameMagic.RESEARCH_MAX_ASSIGNED_SCIENTISTS, formerlyAvailableScientists - treatmentCount - vaccineCount))
        initializeSpinner(treatmentSpinner, treatmentCount, minOf(GameMagic.RESEARCH_MAX_ASSIGNED_SCIENTISTS, formerlyAvailableScientists - knowledgeCount - vaccineCount))
        initializeSpinner(vaccineSpinner, vaccineCount, minOf(GameMagic.RESEARCH_MAX_ASSIGNED_SCIENTISTS, formerlyAvailableScientists - knowledgeCount - treatmentCount))

        // Research at full progress is locked, and so is treatment or vaccine research that is not
        // yet researchable; a locked spinner keeps its current count, which still goes into the
        // result.
        knowledgeSpinner.setEnabled(virus.research.getProgress(ResearchType.KNOWLEDGE) < 1.0)
        treatmentSpinner.setEnabled(virus.research.treatmentResearchable() && virus.research.getProgress(ResearchType.TREATMENT) < 1.0)
        vaccineSpinner.setEnabled(virus.research.vaccinationResearchable() && virus.research.getProgress(ResearchType.VACCINE) < 1.0)
    }

    private fun initializeSpinner(spinner: Spinner, index: Int, listLimit: Int) {
        // Create list of item values for spinner.
        val spinnerItems: MutableList<Int> = mutableListOf()
        // A limit of 0 still offers the single item 0; a negative limit gives no items at all.
        if (listLimit >= 0) {
            for (i in 0..listLimit) {
                spinnerItems.add(i)
            }
        }

        // Attach list to spinner.
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerItems)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        // Position equals value, so selecting index shows exactly that many scientists.
        spinner.setSelection(index)

        // Attach listener for item selection.
        setSpinnerItemSelectedListener(spinner)
    }

    private fun setSpinnerItemSelectedListener(spinner: Spinner) {
        // Create spinner listener.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (parent != null) {
                    // Get reference to knowledge research spinner.
                    val knowledgeSpinner: Spinner = findViewById(R.id.knowledgeResearchScientists)
                    // Get reference to treatment research spinner.
                    val treatmentSpinner: Spinner = findViewById(R.id.treatmentResearchScientists)
                    // Get reference to vaccine research spinner.
                    val vaccineSpinner: Spinner = findViewById(R.id.vaccineResearchScientists)

                    val knowledgeSelected: Int = knowledgeSpinner.selectedItemPosition
                    val treatmentSelected: Int = treatmentSpinner.selectedItemPosition
                    val vaccineSelected: Int = vaccineSpinner.selectedItemPosition

                    // Rebuilding sets new adapters and selections, which can fire this listener
                    // again. Those calls see selections equal to the stored counts and do nothing,
                    // so rebuilds do not loop.
                    if (!(knowledgeSelected == knowledgeCount && treatmentSelected == treatmentCount && vaccineSelected == vaccineCount)) {
                        knowledgeCount = knowledgeSelected
                        treatmentCount = treatmentSelected
                        vaccineCount = vaccineSelected
                        // All three spinners are rebuilt because a change to one alters the upper
                        // limit of the other two.
                        initializeSpinners()
                        calculateTotal(knowledgeSelected, treatmentSelected, vaccineSelected)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Nothing to do here.
            }
        }
    }

    /**
     * Sums count times per-day cost for each type in Long. For example, 3 knowledge at 10 plus 2
     * treatment at 20 gives 70.
     */
    private fun calculateTotal(newKnowledgeCount: Int, newTreatmentCount: Int, newVaccineCount: Int) {
        var totalCostPerDay: Long = newKnowledgeCount.toLong() * virus.research.getResearchCostPerDay(ResearchType.KNOWLEDGE)
        totalCostPerDay += newTreatmentCount.toLong() * virus.research.getResearchCostPerDay(ResearchType.TREATMENT)
        totalCostPerDay += newVaccineCount.toLong() * virus.research.getResearchCostPerDay(ResearchType.VACCINE)

        // Set total cost per day.
        val totalCostPerDayValue: TextView = findViewById(R.id.totalCostPerDayValue)
        totalCostPerDayValue.setText(totalCostPerDay.toString())
    }
}
