/*
 * Draws the no-expense label from string resources in the muted textMid colour, as content for a
 * RowScope slot.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.pellevio.app.R
import com.pellevio.app.ui.theme.KoodeColors

private class NoExpenseLabel(
  private val colors: KoodeColors
) {
  @Composable
  operator fun invoke(
    scope: RowScope,
  ) {
    Text(stringResource(R.string.t_no_expense_bdc10), color = colors.textMid)
  }

}
