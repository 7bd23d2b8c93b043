// Stand-in for MPAndroidChart (not served here): one entry of a legend.
package com.github.mikephil.charting.components

import android.graphics.Color

/** A form of [formColor] followed by [label]. */
class LegendEntry {
    var label: String? = null
    var formColor: Int = Color.BLACK
}
