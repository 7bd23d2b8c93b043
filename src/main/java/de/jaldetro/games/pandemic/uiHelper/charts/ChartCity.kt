/*
 * Builds the line chart for one city, with one line for each virus whose breakout is known and
 * that has left any count in the city. The data is loaded on a new background thread and converted
 * to chart entries. It is then handed to ChartBase.execute, which moves the view work to the UI
 * thread.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import android.app.Activity

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

import de.jaldetro.games.pandemic.database.StatisticsType
import de.jaldetro.games.pandemic.model.City

class ChartCity(private val activity: Activity, private val city: City) : ChartBase(activity) {

    override fun build(chartView: LineChart, chartType: StatisticsType) {
        getData(chartView, chartType)
    }

    private fun getData(chartView: LineChart, chartType: StatisticsType) {
        // Each build call starts its own thread, so the per-virus data loading does not block the
        // UI thread.
        val dataLoader = Thread {
            val lineDataSets = mutableListOf<ILineDataSet>()

            // Sorting by unknownName fixes the order. The index given to createLineDataSet counts
            // every infection, including skipped ones, so if the second infection is skipped, the
            // third still gets index 2.
            city.infections
                .sortedBy { it.virus.unknownName }
                .forEachIndexed { index, infection ->
                    if (infection.virus.knownBreakout &&
                        (infection.calculateSumOfKnownCurrentlyInfected() > 0
                                || infection.resistant > 0
                                || infection.vaccinated > 0
                                || infection.deathToll > 0)
                    ) {

                        val dataProvider = CityChartDataProvider(city.index, infection.virus.index)
                        // Only these four statistics types are mapped. Any other type throws on
                        // the worker thread, and execute is never reached.
                        val chartDataInfected = when (chartType) {
                            StatisticsType.INFECTED -> dataProvider.getChartDataInfected()
                            StatisticsType.RECOVERED -> dataProvider.getChartDataRecovered()
                            StatisticsType.DEAD -> dataProvider.getChartDataDead()
                            StatisticsType.INCIDENCE -> dataProvider.getChartDataIncidence()
                            else -> throw Exception("Statistics type $chartType does not exists!")
                        }

                        val infectedEntries = mutableListOf<Entry>()
                        for (chartData in chartDataInfected) {
                            // The day becomes the x value and the statistic the y value of each
                            // point.
                            infectedEntries.add(Entry(chartData.day.toFloat(), chartData.value.toFloat()))
                        }
                        val dataSet = ChartHelper.createLineDataSet(
                            activity,
                            infectedEntries,
                            infection.virus.displayName,
                            index
                        )
                        lineDataSets.add(dataSet)
                    }
                }

            val execData = LineData(lineDataSets)
            // chartType.value is used as a string resource id for the chart description.
            val chartDescription = activity.applicationContext.getString(chartType.value)
            execute(chartView, execData, chartDescription)
        }
        dataLoader.start()
    }


}
