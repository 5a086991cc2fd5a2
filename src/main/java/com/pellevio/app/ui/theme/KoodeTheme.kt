/*
 * Gives composables one accessor for the KoodeColors provided to the current composition.
 */
package com.pellevio.app.ui.theme

import androidx.compose.runtime.Composable

/** Access the Koode palette + market anywhere: `KoodeTheme.colors`, `LocalMarket.current`. */
object KoodeTheme {
    val colors: KoodeColors
        @Composable get() = LocalKoodeColors.current
}
