/*
 * Collects the shared pieces for the line charts: Bundle keys and an animation duration used by
 * the chart screens, a color palette looked up by index, a factory for styled line data sets, and
 * a text size computed from a dimension resource. createLineDataSet uses getColor, so a line's
 * color depends only on the index the caller passes.
 */
package de.jaldetro.games.pandemic.uiHelper.charts

import android.app.Activity
import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import de.jaldetro.games.pandemic.R

class ChartHelper {
    companion object {
        /**
         * Bundle keys under which ChartObjectFragment reads the statistics type, chart type, city
         * and virus arguments.
         */
        const val ARG_STATISTICS_TYPE = "statistics_type"
        const val ARG_CHART_TYPE = "chart_type"
        const val ARG_CITY_NAME = "city_name"
        const val ARG_VIRUS_NAME = "virus_name"

        const val ANIMATION_DURATION = 500

        private const val CHART_LINE_WIDTH = 2.5f
        private const val TEXT_SIZE_FACTOR = 0.66f
        private const val MAX_TEXT_SIZE = 12f

        /**
         * Indices 0 to 15 and 99 each map to their own color resource; any other index, for
         * example 16 or -1, falls through to white.
         */
        fun getColor(context: Context, index: Int) : Int {
            return when (index) {
                0 -> ContextCompat.getColor(context, R.color.virus_idx_0)
                1 -> ContextCompat.getColor(context, R.color.virus_idx_1)
                2 -> ContextCompat.getColor(context, R.color.virus_idx_2)
                3 -> ContextCompat.getColor(context, R.color.virus_idx_3)
                4 -> ContextCompat.getColor(context, R.color.virus_idx_4)
                5 -> ContextCompat.getColor(context, R.color.virus_idx_5)
                6 -> ContextCompat.getColor(context, R.color.virus_idx_6)
                7 -> ContextCompat.getColor(context, R.color.virus_idx_7)
                8 -> ContextCompat.getColor(context, R.color.virus_idx_8)
                9 -> ContextCompat.getColor(context, R.color.virus_idx_9)
                10 -> ContextCompat.getColor(context, R.color.virus_idx_10)
                11 -> ContextCompat.getColor(context, R.color.virus_idx_11)
                12 -> ContextCompat.getColor(context, R.color.virus_idx_12)
                13 -> ContextCompat.getColor(context, R.color.virus_idx_13)
                14 -> ContextCompat.getColor(context, R.color.virus_idx_14)
                15 -> ContextCompat.getColor(context, R.color.virus_idx_15)
                99 -> ContextCompat.getColor(context, R.color.virus_idx_99)
                else -> Color.WHITE
            }
        }

        /**
         * Makes a solid line with no value labels and no point circles, colored by getColor, so
         * the same colorIndex always gives the same line color.
         */
        fun createLineDataSet(context: Context, entries: List<Entry>,
                              lineTag: String, colorIndex: Int) : LineDataSet {
            val set = LineDataSet(entries, lineTag)
            set.disableDashedLine()
            set.color = getColor(context, colorIndex)
            set.setDrawValues(false)
            set.setDrawCircles(false)
            set.circleColors = mutableListOf(getColor(context, colorIndex))
            set.lineWidth = CHART_LINE_WIDTH
            return set
        }

        /**
         * Scales the text view dimension (in dp) by 0.66 and caps it at 12. For example, 16 gives
         * 10.56, and 24 gives 15.84, which is capped to 12.
         */
        fun getTextSize(activity: Activity) : Float {
            // getDimension returns pixels, and dividing by the screen density converts to dp; for
            // example, 32 px at density 2.0 gives 16.
            val tvSize = (activity.resources.getDimension(R.dimen.text_view_size) / activity.resources.displayMetrics.density).toString()
            val parsedSize = tvSize.replace("dp", "").toFloat()
            return  (parsedSize * TEXT_SIZE_FACTOR).coerceAtMost(MAX_TEXT_SIZE)
        }
    }
}
