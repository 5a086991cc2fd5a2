/*
 * Shows a "delete forever" label in the theme's danger color, with its text taken from string
 * resources.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.pellevio.app.R
import com.pellevio.app.ui.theme.KoodeColors

private class DeleteForeverLabel(
    private val colors: KoodeColors
) {
    /**
     * As a RowScope extension, it can be called only inside a Row's content.
     */
    @Composable
    fun RowScope.Label() {
        Text(stringResource(R.string.t_delete_forever_8debd), color = colors.danger)
    }
}
