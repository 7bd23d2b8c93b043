// Stand-in for MPAndroidChart (not served here): the data of one line.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LineDataSet(entries: List<Entry>, label: String) : DataSet<Entry>(entries, label), ILineDataSet {

    /** The line's colour. */
    override var color: Int
        get() = colorAt(0)
        set(value) = setColors(listOf(value))

    /** Line width in dp. */
    override var lineWidth = 1f

    /** The colours of the circles on the points, used point by point and repeated. */
    override var circleColors: MutableList<Int> = mutableListOf(DEFAULT_COLOR)

    override var isDrawCirclesEnabled = true
        private set

    override var isDashedLineEnabled = false
        private set

    fun setDrawCircles(enabled: Boolean) {
        isDrawCirclesEnabled = enabled
    }

    /** Draws the line solid. */
    fun disableDashedLine() {
        isDashedLineEnabled = false
    }
}
