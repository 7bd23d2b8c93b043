// Stand-in for MPAndroidChart (not served here): the value a tap selected.
package com.github.mikephil.charting.highlight

/** The value ([x], [y]) of the data set [dataSetIndex]. */
class Highlight(val x: Float, val y: Float, val dataSetIndex: Int) {
    override fun toString() = "Highlight(x=$x, y=$y, dataSetIndex=$dataSetIndex)"
}
