// Stand-in for MPAndroidChart (not served here): one value of a chart.
package com.github.mikephil.charting.data

/** The point ([x], [y]). */
open class Entry(val x: Float, val y: Float) {
    override fun toString() = "Entry(x=$x, y=$y)"
}
