/*
 * Shows the current permission message as medium body text in the theme's warning colour, reading
 * it from shared mutable state.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.pellevio.app.ui.theme.KoodeColors

// Permission message shown in the warning colour inside its card.
@Composable
fun ColumnScope.PermissionWarningContent(
    colors: KoodeColors,
    permMessage: MutableState<String?>,
) {
    // The value must be non-null whenever this is composed, or `!!` throws.
    Text(
        permMessage.value!!,
        style = MaterialTheme.typography.bodyMedium,
        color = colors.warn,
    )
}
