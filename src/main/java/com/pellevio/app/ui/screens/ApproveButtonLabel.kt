/*
 * Supplies the approve button's label as an object that can be passed as a TextButton content
 * lambda. It draws one 13 sp text in the accent color.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import com.pellevio.app.R
import com.pellevio.app.ui.theme.KoodeColors

@Composable
internal fun RowScope.ApproveButtonLabel(
    colors: KoodeColors
) {
    // The text comes from a string resource that is read from the current context's resources
    // during composition.
    Text(
        text = stringResource(id = R.string.t_let_them_in_5adbc),
        color = colors.accent,
        fontSize = 13.sp
    )
}
