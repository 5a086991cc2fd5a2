/*
 * The pill-shaped choice chip used for quick answers, options and modes. A selected chip is
 * washed and outlined in the accent colour; a chip can lead with an illustration or, lacking one,
 * an emoji.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.pellevio.app.ui.theme.KoodeTheme

/**
 * [illustration] is a drawable id (KoodeArt); when it is null, [icon] (an emoji) leads instead.
 */
@Composable
fun KoodeChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    icon: String? = null,
    illustration: Int? = null,
) {
    val c = KoodeTheme.colors
    Row(
        Modifier.clip(CircleShape)
            .background(if (selected) c.accent.copy(alpha = 0.16f) else c.surfaceRaised)
            .border(1.dp, if (selected) c.accent else c.outline, CircleShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (illustration != null) {
            Image(painterResource(illustration), null, Modifier.size(22.dp))
        } else if (icon != null) {
            Text(icon, style = MaterialTheme.typography.labelLarge)
        }
        Text(label, color = if (selected) c.accent else c.textHigh, style = MaterialTheme.typography.labelLarge)
    }
}
