/*
 * The checkpoint sheet: what the traveller had on a break (food, restroom, rest), when it began
 * (the sensed stop, minutes ago or a picked time) and how long it lasted; saving submits it as a
 * TripManager.Checkpoint, which keeps the break and logs it on the timeline.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pellevio.app.R
import com.pellevio.app.data.TripManager
import com.pellevio.app.domain.EventTypes
import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.components.KoodeChip
import com.pellevio.app.ui.components.PrimaryButton
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.Spacing

/** The checkpoint sheet; the "when I stopped" start is offered while a sensed stop is open. */
@Composable
internal fun CheckpointSheet(vm: DriverVm, colors: KoodeColors, showCheckpoint: MutableState<Boolean>) {
    // Events are observed, so the sensed start follows new stop events while the sheet is open.
    val events by vm.events.collectAsStateWithLifecycle()
    // Only the latest stop event counts: if it is STOP_STARTED its time is used, and if it is
    // STOP_ENDED or there is none the value is null; for [STARTED t1, ENDED, STARTED t3] it is t3.
    val detectedMs = events.lastOrNull { it.type == EventTypes.STOP_STARTED || it.type == EventTypes.STOP_ENDED }
        ?.takeIf { it.type == EventTypes.STOP_STARTED }?.eventTimeMs
    // Seeded once from whether a stop was sensed at first composition; a stop sensed later does
    // not switch it on.
    val useDetected = remember { mutableStateOf(detectedMs != null) }
    val pickedStartMs = remember { mutableStateOf<Long?>(null) }
    // Zero means no "minutes ago" start was chosen.
    val startedAgoMin = remember { mutableStateOf(0) }
    // Null means no length was chosen, and that null is passed on as is.
    val lastedMin = remember { mutableStateOf<Int?>(null) }
    val pickingTime = remember { mutableStateOf(false) }
    // Holds the keys "food", "restroom" and "rest" that the chips toggle and the save reads back.
    val had = remember { mutableStateOf(emptySet<String>()) }
    // A second tap on the same chip removes its key again.
    fun toggle(what: String) { had.value = if (what in had.value) had.value - what else had.value + what }
    DriverSheet({ showCheckpoint.value = false }) {
        Text(stringResource(R.string.t_taking_a_break_dcbe1), color = colors.textHigh, style = MaterialTheme.typography.titleMedium)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            KoodeChip(stringResource(R.string.t_ate_something_309d1), "food" in had.value, { toggle("food") }, icon = "🍛")
            KoodeChip(stringResource(R.string.t_restroom_8ff8e), "restroom" in had.value, { toggle("restroom") }, icon = "🚻")
            KoodeChip(stringResource(R.string.t_rested_1ec20), "rest" in had.value, { toggle("rest") }, icon = "😴")
        }
        Text(stringResource(R.string.t_since_when_3fbbd), color = colors.textLow, style = MaterialTheme.typography.labelSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            // The start chips share the start state with the lasted chips and the time dialog, so
            // a choice in one is seen by the others.
            with(CheckpointSheetStartChips(detectedMs != null, useDetected, pickedStartMs, startedAgoMin, pickingTime)) { Content() }
        }
        Text(stringResource(R.string.t_how_long_was_it_5f98d), color = colors.textLow, style = MaterialTheme.typography.labelSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.sm), verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            with(CheckpointSheetLastedChips(useDetected, pickedStartMs, startedAgoMin, lastedMin)) { Content() }
        }
        PrimaryButton(stringResource(R.string.t_save_efc00), {
            // The start is chosen in this order: the sensed stop if selected and present, then a
            // picked time, then minutes ago, else none; 15 minutes ago gives now minus 900000 ms.
            val atMs = when {
                useDetected.value && detectedMs != null -> detectedMs
                pickedStartMs.value != null -> pickedStartMs.value
                startedAgoMin.value > 0 -> System.currentTimeMillis() - startedAgoMin.value * 60_000L
                else -> null
            }
            // The three booleans go in the order food, restroom, rest, followed by the start and
            // the length.
            vm.submitCheckpoint(TripManager.Checkpoint("food" in had.value, "restroom" in had.value, "rest" in had.value, atMs, lastedMin.value))
            // The sheet closes right after handing the checkpoint over, without waiting on it.
            showCheckpoint.value = false
        })
    }
    // The time dialog opens over the sheet; its confirm button gets the picked start and the
    // sensed-stop flag, so one choice can replace the other.
    if (pickingTime.value) {
        val state = rememberTimePickerState()
        AlertDialog(
            onDismissRequest = { pickingTime.value = false },
            confirmButton = { CheckpointSheetConfirmButton(state, pickedStartMs, useDetected, pickingTime).Content() },
            dismissButton = { CheckpointSheetCancelButton(pickingTime).Content() },
            text = { CheckpointSheetTimeInput(state).Content() },
        )
    }
}
