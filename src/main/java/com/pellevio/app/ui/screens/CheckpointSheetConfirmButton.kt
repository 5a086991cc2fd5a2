/*
 * Stores the time entered in the shared TimePickerState as the checkpoint start. The picker gives
 * only hour and minute, so they are set on today's date in the device zone with seconds and millis
 * zeroed. A time still in the future moves back a day. It then clears useDetected and closes the
 * picker.
 */
package com.pellevio.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.pellevio.app.R

/** Confirm button reading the picker's state and committing the picked start time. */
internal class CheckpointSheetConfirmButton(
    private val state: TimePickerState,
    private val pickedStartMs: MutableState<Long?>,
    private val useDetected: MutableState<Boolean>,
    private val pickingTime: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        TextButton(onClick = {
            val cal = java.util.Calendar.getInstance()
            cal.set(java.util.Calendar.HOUR_OF_DAY, state.hour)
            cal.set(java.util.Calendar.MINUTE, state.minute)
            cal.set(java.util.Calendar.SECOND, 0); cal.set(java.util.Calendar.MILLISECOND, 0)
            // Time-only → roll to yesterday if that wall-clock time hasn't happened yet today.
            if (cal.timeInMillis > System.currentTimeMillis()) cal.add(java.util.Calendar.DAY_OF_YEAR, -1)
            pickedStartMs.value = cal.timeInMillis
            useDetected.value = false
            pickingTime.value = false
        }) { Text(stringResource(R.string.use_this_time_d68c6)) }
    }
}
