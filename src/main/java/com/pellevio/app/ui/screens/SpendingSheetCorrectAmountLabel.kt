/*
 * Draws one localized label in the caller's row, using the palette's accent color rather than the
 * mid text color of the other two labels.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.pellevio.app.R
import com.pellevio.app.ui.theme.KoodeColors

class SpendingSheetCorrectAmountLabel(private val colors: KoodeColors) {
    @Composable
    operator fun invoke(scope: RowScope) {
        with(scope) {
            // stringResource resolves during composition, so the text follows the current locale
            // and configuration.
            Text(text = stringResource(id = R.string.t_correct_amount_4634a), color = colors.accent)
        }
    }
}
