// Stand-in for MPAndroidChart (not served here): the common part of a chart's data sets.
package com.github.mikephil.charting.data

import android.graphics.Color

/** The [entries] of one line or bar series, its [label] for the legend and how it is drawn. */
abstract class DataSet<E : Entry>(entries: List<E>, val label: String) {
    val entries: List<E> = entries.toList()

    /** The colours of the series, used entry by entry and repeated. */
    val colors: MutableList<Int> = mutableListOf(DEFAULT_COLOR)

    /** Text size of the drawn values, in dp. */
    var valueTextSize = 9f
    var valueTextColor = Color.BLACK

    var isDrawValuesEnabled = true
        private set
    var isDrawIconsEnabled = true
        private set

    fun setColors(colors: List<Int>) {
        this.colors.clear()
        this.colors.addAll(colors)
    }

    /** The colour of the entry at [index]. */
    fun colorAt(index: Int): Int = if (colors.isEmpty()) DEFAULT_COLOR else colors[index % colors.size]

    fun setDrawValues(enabled: Boolean) {
        isDrawValuesEnabled = enabled
    }

    fun setDrawIcons(enabled: Boolean) {
        isDrawIconsEnabled = enabled
    }

    companion object {
        val DEFAULT_COLOR = Color.rgb(70, 140, 210)
    }
}
