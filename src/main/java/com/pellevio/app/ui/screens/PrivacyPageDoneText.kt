/*
 * Renders the given message as a body-medium Text in the theme's textMid colour, as one child of
 * the caller's Column. An empty string still produces a Text.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.pellevio.app.ui.theme.KoodeTheme

@Composable
internal fun ColumnScope.PrivacyPageDoneText(
    message: String,
) {
    Text(
        text = message,
        color = KoodeTheme.colors.textMid,
        style = MaterialTheme.typography.bodyMedium,
    )
}
