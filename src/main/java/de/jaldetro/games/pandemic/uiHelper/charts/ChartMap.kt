/*
 * Builds one line chart that overlays a series for each detected virus, for the statistic chosen
 * by chartType. The data is gathered on a new thread, one GeneralChartDataProvider per virus, and
 * the finished LineData is passed to ChartBase.execute with the map chart description.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import android.app.Activity
import android.util.Log
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import de.jaldetro.games.pandemic.database.StatisticsType
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.model.pandemicResourcesManager

class ChartMap(private val activity: Activity): ChartBase(activity) {
    companion object {
        private const val TAG = "ChartMap"
    }

    override fun build(chartView: LineChart, chartType: StatisticsType) {
        getData(chartView, chartType)
    }

    /**
     * The work runs on a separate thread, so build returns before the chart has data.
     */
    private fun getData(chartView: LineChart, chartType: StatisticsType) {
        Thread(Runnable {
            val lineDataSets: MutableList<ILineDataSet> = ArrayList()
            // Viruses are sorted by unknownName, and the position in that sorted list is the color
            // index, so each virus keeps the same color even when viruses ahead of it are skipped.
            for ((index, virus) in game.viruses.sortedBy { it.unknownName }.withIndex()) {
                Log.i(TAG, "Get data for ${virus.name} (idx $index)")
                // Viruses not yet detected get no line, which leaves the chart empty when none has
                // broken out.
                if (!virus.knownBreakout) {
                    Log.i(TAG, "The virus ${virus.name} is not detected yet!")
                    continue
                }
                val provider = GeneralChartDataProvider(virus.index)
                val chartData = when (chartType) {
                    StatisticsType.INFECTED -> provider.getChartDataInfected()
                    StatisticsType.RECOVERED -> provider.getChartDataRecovered()
                    StatisticsType.DEAD -> provider.getChartDataDead()
                    StatisticsType.INCIDENCE -> provider.getChartDataIncidence()
                    else -> throw Exception("Statistics type $chartType does not exists!")
                }
                val valueList = ArrayList<Entry>()
                for (data in chartData) {
                    // Day becomes the x value and the statistic becomes the y value.
                    valueList.add(Entry(data.day.toFloat(), data.value.toFloat()))
                }
                val lineDataSet = ChartHelper.createLineDataSet(activity, valueList, virus.displayName, index)
                lineDataSets.add(lineDataSet)
            }
            val data = LineData(lineDataSets)
            execute(chartView, data, pandemicResourcesManager.MAP_CHART_DESCRIPTION)
        }).start()
    }
}
