/*
 * Shows the photo action label in the palette's accent colour inside the caller's Row. It shows
 * "Change photo" when hasPhoto is true and "Add photo" otherwise.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.pellevio.app.ui.theme.KoodeColors

@Composable
internal fun RowScope.ProfilePagePhotoLabel(
    hasPhoto: Boolean,
    colors: KoodeColors,
) {
    Text(
        text = if (hasPhoto) "Change photo" else "Add photo",
        color = colors.accent,
    )
}
