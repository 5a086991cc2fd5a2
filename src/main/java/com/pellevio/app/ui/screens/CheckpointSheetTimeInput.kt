/*
 * Shows Material 3's text-field TimeInput, bound to the TimePickerState that the confirm button
 * reads.
 */
package com.pellevio.app.ui.screens

import androidx.compose.material3.TimeInput
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable

internal class CheckpointSheetTimeInput(private val state: TimePickerState) {
    @Composable
    fun Content() {
        TimeInput(state = state)
    }
}
