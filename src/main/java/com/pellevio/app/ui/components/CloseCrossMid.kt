/*
 * Draws a close-cross glyph inside a row, tinted with the theme's mid text colour at 18 sp.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.pellevio.app.ui.theme.KoodeColors

@Composable
internal fun RowScope.CloseCrossMid(colors: KoodeColors) {
    Text("✕", color = colors.textMid, fontSize = 18.sp)
}
