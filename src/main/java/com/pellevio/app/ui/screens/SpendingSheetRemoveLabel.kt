/*
 * Draws one localized label in the caller's row with the palette's mid text color, matching the
 * keep label.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.pellevio.app.R
import com.pellevio.app.ui.theme.KoodeColors

class SpendingSheetRemoveLabel(private val colors: KoodeColors) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // No RowScope members are used here.
        with(scope) {
            Text(
                text = stringResource(id = R.string.t_remove_e9639),
                color = colors.textMid,
            )
        }
    }
}
