// Stand-in for MPAndroidChart (not served here): the common part of a chart's data.
package com.github.mikephil.charting.data

/** The [dataSets] a chart draws. */
abstract class ChartData<T>(dataSets: List<T>) {
    val dataSets: List<T> = dataSets.toList()

    val dataSetCount: Int
        get() = dataSets.size

    /** Whether a tap on the chart may select (and mark) a value. */
    var isHighlightEnabled = true
}
