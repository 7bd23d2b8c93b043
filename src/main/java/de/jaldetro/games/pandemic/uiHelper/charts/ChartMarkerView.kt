/*
 * Shows a popup on a highlighted chart point with its x and y values, formatted by the
 * CHART_FOCUSED_VALUE pattern into the tvContent view of the given layout.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import de.jaldetro.games.pandemic.R
import de.jaldetro.games.pandemic.model.pandemicResourcesManager

class ChartMarkerView : MarkerView {
    private lateinit var tvContent: TextView

    constructor(context: Context, layoutResource: Int) : super(context, layoutResource) {
        tvContent = findViewById(R.id.tvContent)
    }

    constructor(context: Context) : this(context, 0)

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        // When the entry is null, both format arguments are null.
        tvContent.text = java.lang.String.format(pandemicResourcesManager.CHART_FOCUSED_VALUE, e?.x, e?.y)
        super.refreshContent(e, highlight)
    }
}
