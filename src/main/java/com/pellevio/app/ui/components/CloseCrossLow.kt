/*
 * Draws a close-cross glyph inside a row, using the theme's low text colour and the default text
 * size.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.pellevio.app.ui.theme.KoodeColors

@Composable
internal fun RowScope.CloseCrossLow(colors: KoodeColors) {
    Text("✕", color = colors.textLow)
}
