/*
 * Gives a ViewPager2 four ChartObjectFragment pages. They share the chart type and the optional
 * virus and city names, and differ only in the statistics type argument.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ChartCollectionAdapter(
    fragment: Fragment,
    private val chartType: Int,
    private val virus: String? = null,
    private val city: String? = null
    ) : FragmentStateAdapter(fragment) {

    companion object {
        /**
         * getItemCount returns this value, so createFragment receives positions 0 to 3.
         */
        private const val NUMBER_OF_TABS = 4
    }

    override fun createFragment(position: Int): Fragment {
        val fragment = ChartObjectFragment()
        fragment.arguments = Bundle().apply {
            // The page position itself is stored as the statistics type argument the fragment
            // reads. A null virus or city leaves its key out of the bundle.
            putInt(ChartHelper.ARG_STATISTICS_TYPE, position)
            putInt(ChartHelper.ARG_CHART_TYPE, chartType)
            if (virus != null) {
                putString(ChartHelper.ARG_VIRUS_NAME, virus)
            }
            if (city != null) {
                putString(ChartHelper.ARG_CITY_NAME, city)
            }
        }
        return fragment
    }

    override fun getItemCount(): Int  = NUMBER_OF_TABS
}
