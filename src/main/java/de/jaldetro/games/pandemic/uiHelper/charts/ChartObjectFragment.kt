/*
 * Shows one chart page whose content comes from the fragment arguments. The statistics type and
 * chart type are stored as enum ordinals, and the city or virus name is read only when present.
 * The chart type chooses a map, virus or city data source, and that source then fills the
 * LineChart for the statistics type. All of this happens in onViewCreated, after the chart_view
 * layout has been inflated.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.database.StatisticsType
import de.jaldetro.games.pandemic.model.game
import de.jaldetro.games.pandemic.uiHelper.charts.ChartHelper.Companion.ARG_CHART_TYPE
import de.jaldetro.games.pandemic.uiHelper.charts.ChartHelper.Companion.ARG_CITY_NAME
import de.jaldetro.games.pandemic.uiHelper.charts.ChartHelper.Companion.ARG_STATISTICS_TYPE
import de.jaldetro.games.pandemic.uiHelper.charts.ChartHelper.Companion.ARG_VIRUS_NAME

class ChartObjectFragment : Fragment() {
    private var statisticsType: StatisticsType? = null
    private var chartType: ChartType? = null
    private var city: String? = null
    private var virus: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.chart_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = requireActivity()
        val chart = view.findViewById<LineChart>(R.id.chart)

        // The stored ints index into values(), so they must be valid ordinals or the lookup
        // throws.
        arguments?.let {
            // The chart type is only read when a statistics type is present; without both, the !!
            // below throws.
            if (it.containsKey(ARG_STATISTICS_TYPE)) {
                statisticsType = StatisticsType.values()[it.getInt(ARG_STATISTICS_TYPE)]
                chartType = ChartType.values()[it.getInt(ARG_CHART_TYPE)]
                if (it.containsKey(ARG_CITY_NAME)) {
                    city = it.getString(ARG_CITY_NAME)
                }
                if (it.containsKey(ARG_VIRUS_NAME)) {
                    virus = it.getString(ARG_VIRUS_NAME)
                }
            }
        }

        val chartData = when (chartType!!) {
            ChartType.MAP -> {
                ChartMapObjectFragmentData()
            }
            ChartType.VIRUS -> {
                // A VIRUS chart requires ARG_VIRUS_NAME, and a CITY chart requires ARG_CITY_NAME;
                // if the name is missing, the !! throws.
                val virusType = game.getVirus(virus!!)
                ChartVirusObjectFragmentData(virusType)
            }
            ChartType.CITY -> {
                val city = game.getCity(city!!)
                ChartCityObjectFragmentData(city)
            }
        }
        chartData.apply(activity, chart, statisticsType!!)
    }
}
