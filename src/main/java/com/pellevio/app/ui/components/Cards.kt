/*
 * The card surfaces screens are built from: the everyday KoodeCard with an optional title, tint,
 * border and tap action; the stronger KoodeHeroCard washed in one colour; a section header; and
 * the small status pill.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.dp
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.Radii
import com.pellevio.app.ui.theme.Spacing

/**
 * A full-width card. [tint] washes the surface and border in a colour, [borderColor] sets the
 * border alone, and [onClick] makes the whole card tappable.
 */
@Composable
fun KoodeCard(
    title: String? = null,
    titleColor: Color? = null,
    borderColor: Color? = null,
    tint: Color? = null,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = KoodeTheme.colors
    val shape = RoundedCornerShape(Radii.md)
    Column(
        Modifier.fillMaxWidth().clip(shape)
            .background(tint?.copy(alpha = 0.10f)?.compositeOver(c.surface) ?: c.surface)
            .border(1.dp, borderColor ?: tint?.copy(alpha = 0.45f) ?: c.outline, shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(Spacing.md),
    ) {
        if (title != null) {
            Text(title, color = titleColor ?: c.textMid, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(Spacing.sm))
        }
        content()
    }
}

/** A prominent card washed in [color], for warnings and headline states. */
@Composable
fun KoodeHeroCard(color: Color, content: @Composable ColumnScope.() -> Unit) {
    val shape = RoundedCornerShape(Radii.md)
    Column(
        Modifier.fillMaxWidth().clip(shape)
            .background(color.copy(alpha = 0.18f).compositeOver(KoodeTheme.colors.surface))
            .border(1.dp, color, shape)
            .padding(Spacing.lg),
        content = content,
    )
}

/** The heading above a group of cards. */
@Composable
fun SectionHeader(text: String) {
    Text(
        text, Modifier.padding(top = Spacing.sm, bottom = Spacing.xs),
        color = KoodeTheme.colors.textMid, style = MaterialTheme.typography.titleMedium,
    )
}

/** A small rounded label in [color], such as "Done" or "Planned". */
@Composable
fun StatusPill(text: String, color: Color) {
    Text(
        text,
        Modifier.clip(CircleShape).background(color.copy(alpha = 0.15f)).padding(horizontal = 10.dp, vertical = 3.dp),
        color = color, style = MaterialTheme.typography.labelMedium,
    )
}
