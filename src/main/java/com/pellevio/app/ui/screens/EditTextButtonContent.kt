/*
 * Draws an edit button's label as localized text in the accent colour from the colors passed to
 * the constructor.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pellevio.app.R
import com.pellevio.app.ui.theme.KoodeColors

class EditTextButtonContent(private val colors: KoodeColors) {
    @Composable
    operator fun RowScope.invoke() {
        Text(stringResource(R.string.t_edit_53016), color = colors.accent)
    }
}
