/*
 * One place in a list: an emoji icon, the name with an optional detail line under it, the whole row
 * tappable, and a small text action at the end (save, remove).
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.Spacing

/** A tappable place row; [onAction] runs the trailing [actionLabel] button. */
@Composable
fun PlaceRow(icon: String, title: String, detail: String?, onClick: () -> Unit, actionLabel: String, onAction: () -> Unit) {
    val c = KoodeTheme.colors
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(start = Spacing.md, top = Spacing.sm, bottom = Spacing.sm),
        horizontalArrangement = Arrangement.spacedBy(Spacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(icon, style = MaterialTheme.typography.titleMedium)
        Column(Modifier.weight(1f)) {
            Text(title, color = c.textHigh, style = MaterialTheme.typography.bodyLarge)
            detail?.let { Text(it, color = c.textLow, style = MaterialTheme.typography.bodySmall) }
        }
        TextButton(onClick = onAction) { Text(actionLabel, color = c.textMid) }
    }
}
