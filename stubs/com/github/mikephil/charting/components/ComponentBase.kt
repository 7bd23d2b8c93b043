// Stand-in for MPAndroidChart (not served here): the text style shared by a chart's parts (description,
// axes, legend).
package com.github.mikephil.charting.components

import android.graphics.Color

/**
 * Text colour and size (in dp) of a chart part. Both can be set as a property or by setter call; the
 * property setters carry other JVM names so that both forms exist side by side.
 */
abstract class ComponentBase {
    @set:JvmName("assignTextColor")
    var textColor: Int = Color.BLACK

    @set:JvmName("assignTextSize")
    var textSize: Float = 10f

    fun setTextColor(color: Int) {
        textColor = color
    }

    fun setTextSize(size: Float) {
        textSize = size
    }
}
