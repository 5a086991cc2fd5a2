package com.pellevio.app.ui.components

/** One bar in a bar chart. */
data class ChartBar(val label: String, val value: Double, val estimated: Double = 0.0)
