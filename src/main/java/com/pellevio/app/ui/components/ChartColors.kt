/*
 * Fixed, fully opaque ARGB colors: one per activity state, plus an ordered palette for chart
 * series.
 */
package com.pellevio.app.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Chart colors: fixed hues for activity states (driving/stopped/halt/offline)
 * and a general palette for series.
 */
object ChartColors {
    val driving = Color(0xFF2DD4BF)
    val stopped = Color(0xFFF6C66B)
    val halt = Color(0xFF38BDF8)
    val offline = Color(0xFF6F8A99)

    /**
     * The first two series entries repeat the driving and halt hues.
     */
    val series = listOf(
        driving, halt, Color(0xFFF59E0B), Color(0xFF34D399),
        Color(0xFFA78BFA), Color(0xFFF472B6), Color(0xFF94A3B8),
    )
}
