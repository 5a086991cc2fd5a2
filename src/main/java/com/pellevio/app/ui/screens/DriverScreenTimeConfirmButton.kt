/*
 * Turns hour and minute into epoch millis the same way as the checkpoint confirm button, including
 * the move back to yesterday for a time not yet reached today. The result goes straight to
 * DriverVm.switchAt for the given PendingSwitch instead of into local state.
 */
package com.pellevio.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pellevio.app.R

import com.pellevio.app.ui.DriverVm

internal class DriverScreenTimeConfirmButton(
    private val pick: TimePickerState,
    private val vm: DriverVm,
    private val ps: DriverVm.PendingSwitch,
) {
    @Composable
    fun Content() {
        // Calendar.getInstance starts from the current moment, so the date is today until the
        // check below.
        TextButton(onClick = {
            val cal = java.util.Calendar.getInstance()
            cal.set(java.util.Calendar.HOUR_OF_DAY, pick.hour)
            cal.set(java.util.Calendar.MINUTE, pick.minute)
            cal.set(java.util.Calendar.SECOND, 0); cal.set(java.util.Calendar.MILLISECOND, 0)
            // Time-only → roll to yesterday if that wall-clock time hasn't happened yet today.
            if (cal.timeInMillis > System.currentTimeMillis()) cal.add(java.util.Calendar.DAY_OF_YEAR, -1)
            vm.switchAt(ps, cal.timeInMillis)
        }) { Text(stringResource(R.string.use_this_time_d68c6)) }
    }
}
