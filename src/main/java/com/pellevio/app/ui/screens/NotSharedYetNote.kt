/*
 * Shows one line saying the finished journey has not been shared yet, and picks the wording by
 * whether the closure record marks an automatic close.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.pellevio.app.domain.JourneyClosure
import com.pellevio.app.ui.theme.KoodeColors

@Composable
internal fun ColumnScope.NotSharedYetNote(
    colors: KoodeColors,
    closure: State<JourneyClosure.Record?>,
) {
        val record: JourneyClosure.Record? = closure.value
        // record?.auto == true treats both a null record and auto false as a manual close. The
        // approval wording is therefore the default until a record marks the close as automatic.
        Text(if (record?.auto == true) "Koode closed this journey after you arrived and didn't respond. Nothing has been shared yet." else "Nothing has been shared yet. The people following this journey hear it ended — with its report — once you approve it.", color = colors.textMid, style = MaterialTheme.typography.bodyMedium)
}
