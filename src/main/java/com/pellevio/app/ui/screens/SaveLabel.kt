/*
 * Draws the save label from string resources in the theme's accent colour, as content for a
 * RowScope slot.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.pellevio.app.R
import com.pellevio.app.ui.theme.KoodeColors

private class SaveLabel(
  private val colors: KoodeColors
) {
  @Composable
  operator fun invoke(
    scope: RowScope,
  ) {
    Text(stringResource(R.string.t_save_efc00), color = colors.accent)
  }

}
