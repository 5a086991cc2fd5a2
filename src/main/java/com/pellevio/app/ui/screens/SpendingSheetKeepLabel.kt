/*
 * Draws one localized label as a child of the caller's row, tinted with the injected palette's mid
 * text color.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.pellevio.app.R
import com.pellevio.app.ui.theme.KoodeColors

class SpendingSheetKeepLabel(private val colors: KoodeColors) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The scope is only entered, not used for weights or alignment.
        with(scope) {
            Text(text = stringResource(id = R.string.t_keep_466fc), color = colors.textMid)
        }
    }
}
