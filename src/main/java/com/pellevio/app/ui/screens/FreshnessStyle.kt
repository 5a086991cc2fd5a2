package com.pellevio.app.ui.screens

import androidx.compose.ui.graphics.Color

/** Colour, label and pulse flag used to show how fresh a position report is. */
data class FreshnessStyle(val color: Color, val label: String, val pulsing: Boolean)
