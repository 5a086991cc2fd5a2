/*
 * Shows the empty-result message in a lazy list, suggesting ways to widen the search.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.Spacing

/**
 * It uses the same padding, color and style as the start-typing hint, so the two messages read
 * alike in the same list position.
 */
@Composable
internal fun LazyItemScope.SearchTabNoMatchesItem(colors: KoodeColors) {
    Text(
        "No matches yet. Try adding the town or district, paste a Google Maps link, or switch to Pin on map.",
        Modifier.padding(Spacing.lg),
        color = colors.textLow,
        style = MaterialTheme.typography.bodyMedium,
    )
}
