/*
 * Shows the hint for a lazy list before anything has been typed: one padded paragraph in the
 * palette's low-emphasis text color.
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
 * This is item content with no index, so it fills one single-item slot in a lazy list rather than
 * a per-index slot.
 */
@Composable
internal fun LazyItemScope.SearchTabStartTypingItem(colors: KoodeColors) {
    Text(
        "Start typing a town, landmark or address. Places you go to will show up here next time.",
        Modifier.padding(Spacing.lg),
        color = colors.textLow,
        style = MaterialTheme.typography.bodyMedium,
    )
}
