// Stand-in for MPAndroidChart (not served here): an axis of a chart, its grid lines and labels.
package com.github.mikephil.charting.components

import android.graphics.Color

/** [textColor] and [textSize] style the axis labels; [gridColor] the grid lines. */
abstract class AxisBase : ComponentBase() {
    @set:JvmName("assignGridColor")
    var gridColor: Int = Color.GRAY

    fun setGridColor(color: Int) {
        gridColor = color
    }
}

/** The x axis: labels below the plot area. */
class XAxis : AxisBase()

/** A y axis: labels beside the plot area (left or right), grid lines across it. */
class YAxis : AxisBase()
