/*
 * Shows the localized remove label in the supplied palette's textLow colour as a child of the
 * caller's Row. It takes no state and always reads the same string resource.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.pellevio.app.R
import com.pellevio.app.ui.theme.KoodeColors

@Composable
internal fun RowScope.ProfilePageRemoveLabel(
    colors: KoodeColors,
) {
    Text(
        text = stringResource(R.string.t_remove_e9639),
        color = colors.textLow,
    )
}
