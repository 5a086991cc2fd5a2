/*
 * Draws a 20dp trash icon as content for a row slot. It is tinted with the theme's low-emphasis
 * text colour and described as "Delete this journey" for screen readers.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pellevio.app.ui.components.KoodeIcons
import com.pellevio.app.ui.theme.KoodeColors

/**
 * Holds only the colour palette. The `RowScope` receiver is accepted but never used.
 */
internal class DeleteIconContent(private val colors: KoodeColors) {
    @Composable
    operator fun RowScope.invoke() {
        Icon(KoodeIcons.trash, "Delete this journey", Modifier.size(20.dp), colors.textLow)
    }
}
