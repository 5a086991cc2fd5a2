/*
 * Shared spacing and corner-radius steps, so screens and components space and round things alike.
 */
package com.pellevio.app.ui.theme

import androidx.compose.ui.unit.dp

/** Spacing steps, smallest to largest; scrollBottom clears the last card off the screen edge. */
object Spacing {
    val xs = 4.dp
    val sm = 8.dp
    val md = 16.dp
    val lg = 24.dp
    val section = 32.dp
    val scrollBottom = 96.dp
}

/** Corner radii. */
object Radii {
    val md = 14.dp
}
