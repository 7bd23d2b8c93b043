// Stand-in for MPAndroidChart (not served here): the description text of a chart.
package com.github.mikephil.charting.components

/** Drawn in the lower right corner of the chart's plot area. */
class Description : ComponentBase() {
    var text: String = ""
}
