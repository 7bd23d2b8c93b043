package de.jaldetro.games.pandemic.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.uiHelper.IFocusLostListener
import de.jaldetro.games.pandemic.uiHelper.charts.ChartCollectionAdapter
import de.jaldetro.games.pandemic.uiHelper.charts.ChartHelper.Companion.ARG_CHART_TYPE
import de.jaldetro.games.pandemic.uiHelper.charts.ChartHelper.Companion.ARG_CITY_NAME
import de.jaldetro.games.pandemic.uiHelper.charts.ChartHelper.Companion.ARG_VIRUS_NAME

/**
 * Pages through the four statistics charts of the map, a virus or a city. The arguments give the
 * ChartType ordinal and, for a virus or a city chart, its name.
 */
class GeneralChartFragment : Fragment(), IFocusLostListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_general_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        view.findViewById<ViewPager2>(R.id.chartPager).adapter = ChartCollectionAdapter(
            this,
            args.getInt(ARG_CHART_TYPE),
            args.getString(ARG_VIRUS_NAME),
            args.getString(ARG_CITY_NAME)
        )
    }

    // On the map, a touch outside closes the charts as it closes the other panels.
    override fun onFocusLost(): Boolean {
        if (requireView().visibility == View.GONE) return false

        requireView().visibility = View.GONE
        return true
    }
}
