/*
 * Supplies one chart_view page per statistic and builds each page's chart through the shared
 * IChart. The adapter position is used as the StatisticsType ordinal, so page 0 shows the first
 * type. The item count comes from CHART_HEADERS, so it must not exceed the number of
 * StatisticsType values, or binding throws.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.database.StatisticsType
import de.jaldetro.games.pandemic.model.pandemicResourcesManager

class ChartRecyclerAdapter(private val chart: IChart) : RecyclerView.Adapter<ChartRecyclerAdapter.ChartRecyclerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChartRecyclerViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.chart_view, parent, false) as ConstraintLayout
        return ChartRecyclerViewHolder(v)
    }

    override fun onBindViewHolder(holder: ChartRecyclerViewHolder, position: Int) {
        val chartView = holder.view.findViewById<LineChart>(R.id.chart)
        // The chart is rebuilt each time a recycled page is bound.
        chart.build(chartView, StatisticsType.values()[position])
    }

    override fun getItemCount(): Int = pandemicResourcesManager.CHART_HEADERS.size

    class ChartRecyclerViewHolder(val view: ConstraintLayout) : RecyclerView.ViewHolder(view)
}
