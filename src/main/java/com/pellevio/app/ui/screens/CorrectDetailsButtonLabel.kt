/*
 * Shows the correct-details label as accent-coloured 13sp text from a localized string resource.
 * The RowScope receiver means it can only be called inside a Row scope.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.pellevio.app.R
import com.pellevio.app.ui.theme.KoodeColors

/** Label for the correct-details text button in the edit-journey sheet. */
@Composable
fun RowScope.CorrectDetailsButtonLabel(colors: KoodeColors) {
  Text(
    text = stringResource(R.string.t_correct_details_1d31f),
    color = colors.accent,
    fontSize = 13.sp,
  )
}
