/*
 * Draws one daily statistic for a single virus as a one-line chart. build picks a color slot from
 * the virus's position among the game's viruses sorted by unknownName. getData then does nothing
 * unless the breakout is known; otherwise it loads the series on a new thread through
 * GeneralChartDataProvider keyed by virus.index. Each record becomes an Entry with the day on x
 * and the value on y. The result is wrapped in a LineData holding one dataset and handed to the
 * inherited execute with the virus's display name.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import android.app.Activity
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import de.jaldetro.games.pandemic.database.StatisticsType
import de.jaldetro.games.pandemic.model.Virus
import de.jaldetro.games.pandemic.model.game

class ChartVirus(private val activity: Activity, private val virus: Virus) : ChartBase(activity) {
    /**
     * Index into the sorted virus list; indexOf yields -1 if the virus is not in game.viruses.
     */
    private var colorIndex: Int = 0

    override fun build(chartView: LineChart, chartType: StatisticsType) {
        // Sorting by unknownName gives a virus the same index whatever order game.viruses is in,
        // as long as the set of viruses is unchanged.
        colorIndex = game.viruses.sortedBy { it.unknownName }.indexOf(virus)
        getData(chartView, chartType)
    }

    private fun getData(chartView: LineChart, chartType: StatisticsType) {
        // No thread is started, so the chart view is left untouched.
        if(!virus.knownBreakout) return

        // The database reads and the call to execute both run on this thread, not on the thread
        // that called build.
        val mainThread = Thread {

            val data = mutableListOf<ILineDataSet>()

            val chartDataProvider = GeneralChartDataProvider(virus.index)

            val chartData = when (chartType) {
                StatisticsType.INFECTED -> chartDataProvider.getChartDataInfected()
                StatisticsType.RECOVERED -> chartDataProvider.getChartDataRecovered()
                StatisticsType.DEAD -> chartDataProvider.getChartDataDead()
                StatisticsType.INCIDENCE -> chartDataProvider.getChartDataIncidence()
                else -> {
                    // Only these four types are charted. Any other type throws inside the
                    // background thread, so build's caller never sees the exception.
                    throw Exception("Statistics type $chartType does not exists!")
                }
            }

            val entries = mutableListOf<Entry>()
            chartData.forEach {
                entries.add(
                    Entry(it.day.toFloat(), it.value.toFloat())
                )
            }
            // chartType.value is used as a string resource id for the dataset label.
            val lineDataSet = ChartHelper.createLineDataSet(activity, entries, activity.applicationContext.getString(chartType.value), colorIndex)
            data.add(lineDataSet)

            val lineData = LineData(data)

            execute(chartView, lineData, virus.completeDisplayName)
        }

        mainThread.start()
    }
}
