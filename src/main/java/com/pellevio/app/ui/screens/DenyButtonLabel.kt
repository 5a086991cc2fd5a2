/*
 * Supplies the deny button's label as a TextButton content lambda. It draws one 13 sp text in the
 * danger color, which sets it apart from the accent-colored approve label.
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
internal fun RowScope.DenyButtonLabel(
    colors: KoodeColors
) {
    Text(
        text = stringResource(id = R.string.t_no_816c5),
        color = colors.danger,
        fontSize = 13.sp
    )
}
