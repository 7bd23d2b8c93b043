// Stand-in for MPAndroidChart (not served here): the lines of a line chart.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LineData(dataSets: List<ILineDataSet>) : ChartData<ILineDataSet>(dataSets)
