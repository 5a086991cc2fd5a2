/*
 * Closes the time picker by clearing pickingTime. pickedStartMs keeps its value, so an earlier
 * exact time and its chip stay selected.
 */
package com.pellevio.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.pellevio.app.R

internal class CheckpointSheetCancelButton(private val pickingTime: MutableState<Boolean>) {
    @Composable
    fun Content() {
        TextButton(onClick = { pickingTime.value = false }) { Text(stringResource(R.string.cancel_a74ec)) }
    }
}
