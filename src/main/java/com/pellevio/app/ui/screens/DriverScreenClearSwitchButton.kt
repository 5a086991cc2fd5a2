/*
 * Sends the pending switch to DriverVm.switchAt with null in place of a time. It is the
 * counterpart of DriverScreenTimeConfirmButton, and the view model decides what null does.
 */
package com.pellevio.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.pellevio.app.R

import com.pellevio.app.ui.DriverVm

internal class DriverScreenClearSwitchButton(private val vm: DriverVm, private val ps: DriverVm.PendingSwitch) {
    @Composable
    fun Content() {
        TextButton(onClick = { vm.switchAt(ps, null) }) { Text(stringResource(R.string.clear_changes_85732)) }
    }
}
