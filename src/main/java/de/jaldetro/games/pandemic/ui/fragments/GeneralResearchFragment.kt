/*
 * Shows the mask research screen: mask level, money, scientist counts and research progress, a
 * spinner to choose how many scientists go to mask research, and the daily cost of that choice.
 * onCreateView must run first, since it stores the view, context and parent activity that later
 * steps use. A spinner change updates currentSelection, rebuilds the spinner and recomputes the
 * cost. The assign button hands currentSelection to the game, hides the view, raises
 * mustRefreshData and asks the parent activity to refresh.
 */
package de.jaldetro.games.pandemic.ui.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TableRow
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.GameMagic
import de.jaldetro.games.pandemic.model.ResearchType
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.ui.UiGlobals
import de.jaldetro.games.pandemic.uiHelper.IFocusLostListener
import de.jaldetro.games.pandemic.uiHelper.interfaces.IMapActivity
import kotlin.math.min

class GeneralResearchFragment : Fragment(), IFocusLostListener {

    private lateinit var fragmentView: View
    private lateinit var parentActivity: IMapActivity
    private lateinit var fragmentContext: Context

    /**
     * Only ever set to true in this class, so once scientists are assigned, refreshData keeps
     * reporting true for this instance.
     */
    private var mustRefreshData = false
    /**
     * Number of scientists chosen in the spinner; it equals the spinner position because the list
     * holds 0, 1, 2 and so on.
     */
    private var currentSelection = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.fragment_general_research, container, false)
        // The !! throws if the fragment is not attached; fragmentContext is needed later to build
        // the spinner adapter.
        fragmentContext = context!!
        // The cast fails unless the hosting activity implements IMapActivity.
        parentActivity = activity as IMapActivity
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scientists already on mask research seed both the starting spinner selection and the
        // cost shown at start.
        val totalMaskScientists = game.generalResearch.getScientists(ResearchType.MASK)

        initializeData(totalMaskScientists)
        initializeAssignButton()

        // Must run after initializeData, which sets currentSelection to the mask scientist count
        // used as the first spinner selection.
        initializeSpinners()
    }

    @SuppressLint("SetTextI18n")
    private fun initializeData(totalMaskScientists: Int) {
        val maskLevel: TextView = requireView().findViewById(R.id.maskLevelValue)
        maskLevel.text = game.generalResearch.getMaskLevel().toString()

        val money: TextView = requireView().findViewById(R.id.moneyValue)
        money.text = game.player.money.toString()

        val availableScientist: TextView = requireView().findViewById(R.id.availableScientistsValue)
        availableScientist.text = game.player.availableScientists.toString()

        val totalResearchers:TextView = requireView().findViewById(R.id.totalScientistsValue)
        totalResearchers.text = game.getTotalScientists().toString()

        val costMaskPerDay:TextView = requireView().findViewById(R.id.costMaskPerDayValue)
        costMaskPerDay.text = game.generalResearch.getResearchCostPerScientistPerDay().toString()

        val maskResearchProgress:TextView = requireView().findViewById(R.id.maskResearchProgressValue)
        // Progress is scaled by UiGlobals.PERCENT_100 and then formatted with
        // UiGlobals.PERCENT_FORMATTER.
        maskResearchProgress.text = String.format(UiGlobals.PERCENT_FORMATTER,game.generalResearch.getResearchProgress(ResearchType.MASK) * UiGlobals.PERCENT_100)

        currentSelection = totalMaskScientists
        calculateTotal(totalMaskScientists)
    }

    @SuppressLint("SetTextI18n")
    private fun initializeAssignButton() {
        val button:Button = fragmentView.findViewById(R.id.assignScientists)
        // Once mask research is finished, the button and the scientist row are hidden, so no
        // assignment can be made.
        if (!game.generalResearch.researchMaskFinished()) {
            button.setOnClickListener {
                game.assignScientistsToMaskResearch(currentSelection)
                fragmentView.visibility = View.GONE
                mustRefreshData = true
                parentActivity.refreshData()
            }
        } else {
            button.visibility = View.GONE
            val maskResearchScientistsRow:TableRow = requireView().findViewById(R.id.maskResearchScientistsRow)
            maskResearchScientistsRow.visibility = View.GONE
        }
    }

    private fun initializeSpinners(){

        // Free scientists plus those already in general research, so scientists now on mask
        // research can be kept; the cap then applies, e.g. 4 free and 2 assigned give 0 to 6 when
        // the cap is larger.
        val maskScientists = game.player.availableScientists + game.generalResearch.getTotalScientists()

        val maskResearchSpinner:Spinner = requireView().findViewById(R.id.maskResearchScientists)
        initializeSpinner(maskResearchSpinner, currentSelection, min(GameMagic.RESEARCH_MAX_ASSIGNED_SCIENTISTS,maskScientists))
    }

    private fun initializeSpinner(spinner : Spinner,indexSelection:Int, listLimit: Int) {
        val numbers: MutableList<Int> = ArrayList()
        // The range is inclusive, so listLimit 6 gives seven items, 0 to 6, and each item equals
        // its position.
        for (i in 0..listLimit) {
            numbers.add(i)
        }

        val spinnerAdapter = ArrayAdapter(fragmentContext, android.R.layout.simple_spinner_item, numbers)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = spinnerAdapter
        spinner.setSelection(indexSelection)
        setSpinnerItemSelectedListener(spinner)
    }

    private fun setSpinnerItemSelectedListener(spinner : Spinner){
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                if (parent != null) {
                    val spinner: Spinner = requireView().findViewById(R.id.maskResearchScientists)
                    val itemPosition = spinner.selectedItemPosition
                    // Rebuilding the spinner sets its selection again, which can fire this
                    // listener once more; this check stops that from rebuilding in a loop.
                    if (itemPosition != currentSelection) {
                        currentSelection = itemPosition
                        initializeSpinners()
                        calculateTotal(currentSelection)
                    }
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun calculateTotal(totalMaskResearch: Int) {
        // Int times Long yields Long; for example 3 scientists at 50 per day give 150.
        val totalCost: Long = totalMaskResearch * game.generalResearch.getResearchCostPerScientistPerDay()

        val totalCostPerDay:TextView = requireView().findViewById(R.id.totalCostPerDayValue)
        totalCostPerDay.text = totalCost.toString()
    }

    /**
     * Hides the panel when focus is lost and always reports false.
     */
    override fun onFocusLost(): Boolean {
        if (fragmentView.visibility != View.GONE) {
            fragmentView.visibility = View.GONE
        }
        return false
    }

    override fun refreshData(): Boolean {
        return mustRefreshData
    }
}
