// Stand-in for MPAndroidChart (not served here): one bar of a bar chart.
package com.github.mikephil.charting.data

/** A bar at [x] of height [y]. */
class BarEntry(x: Float, y: Float) : Entry(x, y)
