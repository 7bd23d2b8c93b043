// Stand-in for MPAndroidChart (not served here): the legend of a chart.
package com.github.mikephil.charting.components

/**
 * One coloured form and label per data set (or the [setCustom] entries), in rows below the plot area,
 * from the left.
 */
class Legend : ComponentBase() {
    enum class LegendVerticalAlignment { BOTTOM }
    enum class LegendHorizontalAlignment { LEFT }
    enum class LegendOrientation { HORIZONTAL }
    enum class LegendForm { SQUARE }

    var verticalAlignment = LegendVerticalAlignment.BOTTOM
    var horizontalAlignment = LegendHorizontalAlignment.LEFT
    var orientation = LegendOrientation.HORIZONTAL
    var form = LegendForm.SQUARE

    /** Size of a form in dp. */
    var formSize = 8f

    /** Whether entries that do not fit in a row go on to the next row (else the row is cut). */
    @set:JvmName("assignWordWrapEnabled")
    var isWordWrapEnabled = false

    /** Whether the legend is drawn over the plot area instead of below it. */
    var isDrawInsideEnabled = false
        private set

    /** The entries set by [setCustom]; null: one entry per data set. */
    var customEntries: List<LegendEntry>? = null
        private set

    fun setWordWrapEnabled(enabled: Boolean) {
        isWordWrapEnabled = enabled
    }

    fun setDrawInside(enabled: Boolean) {
        isDrawInsideEnabled = enabled
    }

    /** Shows [entries] instead of the entries made from the data sets. */
    fun setCustom(entries: List<LegendEntry>) {
        customEntries = entries.toList()
    }
}
