// Stand-in for MPAndroidChart (not served here): the bars of a bar chart.
package com.github.mikephil.charting.data

class BarData(vararg dataSets: BarDataSet) : ChartData<BarDataSet>(dataSets.toList()) {
    /** Width of a bar in x units. */
    var barWidth = 0.85f

    /** Colour of the drawn values of every data set. */
    fun setValueTextColor(color: Int) {
        dataSets.forEach { it.valueTextColor = color }
    }

    /** Text size (dp) of the drawn values of every data set. */
    fun setValueTextSize(size: Float) {
        dataSets.forEach { it.valueTextSize = size }
    }
}
