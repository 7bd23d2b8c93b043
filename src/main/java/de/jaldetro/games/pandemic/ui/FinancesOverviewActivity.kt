/*
 * Shows the player's finances on one screen, both as text rows and as a bar chart drawn with
 * MPAndroidChart. On creation, updateValues reads money, revenue and each cost from the shared
 * game object, writes them into the layout's text views, sums the costs and passes the figures as
 * floats to setUpCharts. setUpCharts styles the chart with white text, places one bar per figure
 * at x positions 0 to 7, and takes bar colors and legend entries from two helper lists built from
 * the same color constants. Both lists must stay in the same order as the bar entries, because
 * color and legend position follow entry index.
 */
package de.jaldetro.games.pandemic.ui

import android.os.Bundle
import android.view.View
import android.widget.TableRow
import android.widget.TextView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.model.pandemicResourcesManager
import de.jaldetro.games.pandemic.uiHelper.InGameActivityBase
import de.jaldetro.games.pandemic.uiHelper.charts.ChartHelper
import de.jaldetro.games.pandemic.uiHelper.charts.ChartMarkerView

class FinancesOverviewActivity : InGameActivityBase() {

    /**
     * The color constants are indices passed to ChartHelper.getColor, and each is shared by a bar
     * and its legend entry so the two match.
     */
    companion object {
        // Color indices into the ChartHelper palette
        private const val COLOR_AVAILABLE_MONEY = 9
        private const val COLOR_TOTAL_COST = 99
        private const val COLOR_TODAY_REVENUE = 4
        private const val COLOR_RESEARCH_COST = 8
        private const val COLOR_TREATMENT_COST = 5
        private const val COLOR_QUARANTINE_COST = 6
        private const val COLOR_LOCKDOWN_COST = 7
        private const val COLOR_MASK_POLICY_COST = 8
        private const val EMPTY_STRING = ""
        /**
         * Legend square size, in the chart library's dp units.
         */
        private const val LEGEND_FORM_SIZE = 9f

        /**
         * Bars sit one x unit apart, so a width of 0.5 fills half of each slot and leaves an equal
         * gap.
         */
        private const val BAR_WIDTH = 0.5f
    }

    /**
     * Gives the base class this activity's simple class name.
     */
    override fun getHelpClassName() = FinancesOverviewActivity::class.java.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finances_overview)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // In the code shown, the figures are read only here, so the screen shows a snapshot taken
        // when the activity is created and is not refreshed afterwards.
        updateValues()
    }

    private fun updateValues() {
        val money = game.player.money
        findViewById<TextView>(R.id.availableMoneyValue).text = money.toString()

        // Max revenue appears only as text and has no bar in the chart.
        val maxRevenue = game.calculateMaxRevenue()
        findViewById<TextView>(R.id.maxRevenueValue).text = maxRevenue.toString()

        val todayRevenue = game.calculateCurrentRevenue()
        findViewById<TextView>(R.id.todayRevenueValue).text = todayRevenue.toString()

        val totalResearchCost = game.calculateResearchCost()
        findViewById<TextView>(R.id.totalResearchCostValue).text = totalResearchCost.toString()

        val totalTreatmentCost = game.calculateTotalScientistsAtTreatmentCost()
        findViewById<TextView>(R.id.totalTreatmentCostValue).text = totalTreatmentCost.toString()

        val totalQuarantineCost = game.calculateQuarantineCost()
        findViewById<TextView>(R.id.totalQuarantineCostValue).text = totalQuarantineCost.toString()

        val totalLockdownCost = game.calculateTotalLockdownCost()
        findViewById<TextView>(R.id.totalLockdownCostValue).text = totalLockdownCost.toString()

        // The mask row is shown only once masks are researched. Otherwise it is hidden and the
        // figure counts as 0, which keeps it out of the total and leaves a zero-height bar at x=7.
        val totalMaskPolicyCost = if (game.generalResearch.areMasksAvailable()) {
            game.calculateTotalMaskPolicyCost().also {
                findViewById<TextView>(R.id.totalMaskPolicyCostValue).text = it.toString()
                findViewById<TableRow>(R.id.totalMaskPolicyCostRow).visibility = View.VISIBLE
            }
        } else {
            findViewById<TableRow>(R.id.totalMaskPolicyCostRow).visibility = View.GONE
            0L
        }

        // The sum leaves out revenue and money. For example, research 100, treatment 50,
        // quarantine 30, lockdown 20 and no masks give 200.
        val totalCost = totalResearchCost + totalTreatmentCost + totalQuarantineCost + totalLockdownCost + totalMaskPolicyCost
        findViewById<TextView>(R.id.totalCostValue).text = totalCost.toString()

        // The values are converted to Float because chart entries store Float y values.
        setUpCharts(
            money = money.toFloat(),
            costs = totalCost.toFloat(),
            revenue = todayRevenue.toFloat(),
            researchCost = totalResearchCost.toFloat(),
            treatmentCost = totalTreatmentCost.toFloat(),
            quarantineCost = totalQuarantineCost.toFloat(),
            lockdownCost = totalLockdownCost.toFloat(),
            maskPolicyCost = totalMaskPolicyCost.toFloat()
        )
    }

    /**
     * Parameters map to bars in this order: money at x=0, revenue at 1, total costs at 2, then
     * research, treatment, quarantine, lockdown and mask policy at 3 to 7.
     */
    private fun setUpCharts(money: Float, costs: Float, revenue: Float, researchCost: Float, treatmentCost: Float, quarantineCost: Float, lockdownCost: Float, maskPolicyCost: Float) {
        val chartTextSize = ChartHelper.getTextSize(this)

        // The legend sits below the chart, left-aligned and wrapping, so all eight labels fit on
        // narrow screens.
        findViewById<BarChart>(R.id.chart).legend.apply {
            verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
            horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
            orientation = Legend.LegendOrientation.HORIZONTAL
            setDrawInside(false)

            form = Legend.LegendForm.SQUARE
            formSize = LEGEND_FORM_SIZE
            textSize = chartTextSize
            // The ARGB literal is a Long because it is above Int's range, so toInt() turns it into
            // the signed int color for opaque white.
            textColor = 0xFFFFFFFF.toInt()

            setWordWrapEnabled(true)
        }
        // Custom entries replace the legend the library would build from the single data set,
        // whose label is empty. This gives each bar its own label.
        findViewById<BarChart>(R.id.chart).legend.setCustom(
            getLegendEntries()
        )

        val values = arrayListOf(
            BarEntry(0f, money),
            BarEntry(1f, revenue),
            BarEntry(2f, costs),
            BarEntry(3f, researchCost),
            BarEntry(4f, treatmentCost),
            BarEntry(5f, quarantineCost),
            BarEntry(6f, lockdownCost),
            BarEntry(7f, maskPolicyCost)
        )
        val dataSet = BarDataSet(values, EMPTY_STRING).apply {
            setDrawIcons(false)
            // With several colors in one data set, bar i takes color i, so getChartColors must
            // follow the BarEntry order above.
            setColors(getChartColors())
            valueTextSize = chartTextSize
        }
        val data = BarData(dataSet).apply {
            setValueTextColor(0xFFFFFFFF.toInt())
            barWidth = BAR_WIDTH
            // With highlighting off, tapping a bar neither selects it nor marks it.
            isHighlightEnabled = false
            setValueTextSize(chartTextSize)
        }

        findViewById<BarChart>(R.id.chart).apply {
            setPinchZoom(false)
            setClickable(false)
            // An empty description text hides the chart's default description label.
            description.text = EMPTY_STRING

            description.setTextSize(chartTextSize)

            axisLeft.setGridColor(0xFFFFFFFF.toInt())
            axisLeft.setTextColor(0xFFFFFFFF.toInt())
            axisLeft.setTextSize(chartTextSize)
            axisRight.setGridColor(0xFFFFFFFF.toInt())
            axisRight.setTextColor(0xFFFFFFFF.toInt())
            axisRight.setTextSize(chartTextSize)

            xAxis.setTextColor(0xFFFFFFFF.toInt())
            xAxis.setTextSize(chartTextSize)

            legend.setTextColor(0xFFFFFFFF.toInt())
            legend.setTextSize(chartTextSize)
            legend.setWordWrapEnabled(true)

            val markerView = ChartMarkerView(this@FinancesOverviewActivity, R.layout.custom_marker_view)
            marker = markerView
            // The data is assigned after styling so the final draw uses these settings.
            this.data = data
        }
        // The library redraws only after invalidate(), so without it the new data may not show
        // until the next layout pass.
        findViewById<BarChart>(R.id.chart).invalidate()
    }

    /**
     * Resolves the palette index to a color for the legend square and attaches the label.
     */
    private fun getLegendEntry(label: String, color: Int) = LegendEntry().apply {
        formColor = ChartHelper.getColor(this@FinancesOverviewActivity, color)
        this.label = label
    }

    /**
     * Returns a mutable list because setColors takes a List of color ints. The order is money,
     * revenue, total cost, then the five individual costs.
     */
    private fun getChartColors() = arrayOf(
        ChartHelper.getColor(this@FinancesOverviewActivity, COLOR_AVAILABLE_MONEY),
        ChartHelper.getColor(this@FinancesOverviewActivity, COLOR_TODAY_REVENUE),
        ChartHelper.getColor(this@FinancesOverviewActivity, COLOR_TOTAL_COST),
        ChartHelper.getColor(this@FinancesOverviewActivity, COLOR_RESEARCH_COST),
        ChartHelper.getColor(this@FinancesOverviewActivity, COLOR_TREATMENT_COST),
        ChartHelper.getColor(this@FinancesOverviewActivity, COLOR_QUARANTINE_COST),
        ChartHelper.getColor(this@FinancesOverviewActivity, COLOR_LOCKDOWN_COST),
        ChartHelper.getColor(this@FinancesOverviewActivity, COLOR_MASK_POLICY_COST)
    ).toMutableList()

    /**
     * Uses the same order and color constants as getChartColors, so each legend entry matches its
     * bar. The mask entry appears even when its row is hidden.
     */
    private fun getLegendEntries() = mutableListOf(
        getLegendEntry(
            label = pandemicResourcesManager.LABEL_AVAILABLE_MONEY,
            color = COLOR_AVAILABLE_MONEY
        ),
        getLegendEntry(
            label = pandemicResourcesManager.LABEL_TODAY_REVENUE,
            color = COLOR_TODAY_REVENUE
        ),
        getLegendEntry(
            label = pandemicResourcesManager.LABEL_TOTAL_COST,
            color = COLOR_TOTAL_COST
        ),
        getLegendEntry(
            label = pandemicResourcesManager.LABEL_RESEARCH_COST,
            color = COLOR_RESEARCH_COST
        ),
        getLegendEntry(
            label = pandemicResourcesManager.LABEL_TREATMENT_COST,
            color = COLOR_TREATMENT_COST
        ),
        getLegendEntry(
            label = pandemicResourcesManager.LABEL_QUARANTINE_COST,
            color = COLOR_QUARANTINE_COST
        ),
        getLegendEntry(
            label = pandemicResourcesManager.LABEL_LOCKDOWN_COST,
            color = COLOR_LOCKDOWN_COST
        ),
        getLegendEntry(
            label = pandemicResourcesManager.LABEL_MASK_POLICY_COST,
            color = COLOR_MASK_POLICY_COST
        )
    )
}
