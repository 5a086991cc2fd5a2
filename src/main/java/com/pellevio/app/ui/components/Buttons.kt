/*
 * The app's buttons: a full-width accent-filled primary button, a full-width outlined secondary
 * button that can carry a colour and a leading emoji, and the back arrow at the top of a screen.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.Radii
import com.pellevio.app.ui.theme.navy
import com.pellevio.app.ui.theme.paperElevated

/** The one main action of a screen, filled with the accent colour. */
@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, enabled: Boolean = true, height: Dp = 54.dp) {
    val c = KoodeTheme.colors
    Button(
        onClick, Modifier.fillMaxWidth().height(height), enabled,
        shape = RoundedCornerShape(Radii.md),
        colors = ButtonDefaults.buttonColors(
            containerColor = c.accent, contentColor = if (c.isDark) navy else paperElevated,
            disabledContainerColor = c.surfaceRaised, disabledContentColor = c.textLow,
        ),
    ) { Text(text, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis) }
}

/**
 * An outlined action. [color] tints the border and, unless [textColor] is given, the text; [emoji]
 * goes before the text.
 */
@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    color: Color? = null,
    emoji: String? = null,
    textColor: Color? = null,
    height: Dp = 52.dp,
) {
    val c = KoodeTheme.colors
    OutlinedButton(
        onClick, Modifier.fillMaxWidth().height(height), enabled,
        shape = RoundedCornerShape(Radii.md),
        border = BorderStroke(1.dp, if (enabled) color ?: c.outline else c.outline),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = textColor ?: color ?: c.textHigh, disabledContentColor = c.textLow,
        ),
    ) {
        Text(
            if (emoji != null) "$emoji  $text" else text,
            style = MaterialTheme.typography.labelLarge, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
}

/** The back arrow at the top of a screen. */
@Composable
fun BackButton(onClick: () -> Unit) {
    IconButton(onClick) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = KoodeTheme.colors.textHigh)
    }
}
