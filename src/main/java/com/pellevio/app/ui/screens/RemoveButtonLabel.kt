/*
 * Supplies a remove button's label as a TextButton content lambda. It draws one 13 sp text in the
 * textLow color, the same size as the approve and deny labels.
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
internal fun RowScope.RemoveButtonLabel(
    colors: KoodeColors
) {
    Text(
        text = stringResource(id = R.string.t_remove_e9639),
        color = colors.textLow,
        fontSize = 13.sp
    )
}
