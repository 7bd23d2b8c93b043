// Stand-in for MPAndroidChart (not served here): what a line chart reads of one line.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.Entry

interface ILineDataSet {
    val entries: List<Entry>
    val label: String
    val color: Int
    /** In dp. */
    val lineWidth: Float
    val circleColors: List<Int>
    val isDrawCirclesEnabled: Boolean
    val isDashedLineEnabled: Boolean
    val isDrawValuesEnabled: Boolean
    /** In dp. */
    val valueTextSize: Float
    val valueTextColor: Int
}
