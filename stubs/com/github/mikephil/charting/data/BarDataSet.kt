// Stand-in for MPAndroidChart (not served here): the data of a row of bars.
package com.github.mikephil.charting.data

/** Bar n gets colour n of [colors]. */
class BarDataSet(entries: List<BarEntry>, label: String) : DataSet<BarEntry>(entries, label)
