/*
 * Draws the checkpoint sheet's start-time row as chips that write into state owned by the caller.
 * Three start sources exclude each other: the detected start (useDetected), an exact clock time
 * (pickedStartMs) and a minutes-ago offset (startedAgoMin). A minutes chip shows as selected only
 * while the other two are off. The time chip only raises pickingTime. CheckpointSheetConfirmButton
 * later stores the chosen time and clears useDetected.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.pellevio.app.R
import com.pellevio.app.core.TimeFmt
import com.pellevio.app.ui.components.KoodeChip

/** Start-time chips: the optional "when I stopped" chip, minutes-ago chips and a time-picker entry. */
internal class CheckpointSheetStartChips(
    private val autoTimed: Boolean,
    private val useDetected: MutableState<Boolean>,
    private val pickedStartMs: MutableState<Long?>,
    private val startedAgoMin: MutableState<Int>,
    private val pickingTime: MutableState<Boolean>,
) {
    @Composable
    fun FlowRowScope.Content() {
        // Auto-timed only: one-tap "use detected".
        if (autoTimed) {
            // Choosing detected clears any exact time but keeps startedAgoMin. Its minutes chip is
            // selected again once detection is turned off, for example by a duration chip in
            // CheckpointSheetLastedChips.
            KoodeChip(
                label = stringResource(R.string.t_when_i_stopped_7cd0d),
                selected = useDetected.value,
                onClick = { useDetected.value = true; pickedStartMs.value = null },
                icon = "📍"
            )
        }
        // The label when must cover every value in this list. 360 falls to else, so a value added
        // here without its own branch would also show the six-hour label.
        listOf(0, 10, 20, 30, 45, 60, 120, 180, 240, 360).forEach { m ->
            KoodeChip(
                label = when (m) {
                    0 -> "Just now"; 10 -> "10 min ago"; 20 -> "20 min ago"; 30 -> "30 min ago"
                    45 -> "45 min ago"; 60 -> "1 h ago"; 120 -> "2 h ago"; 180 -> "3 h ago"
                    240 -> "4 h ago"; else -> "6 h ago"
                },
                selected = !useDetected.value && pickedStartMs.value == null && startedAgoMin.value == m,
                onClick = { useDetected.value = false; pickedStartMs.value = null; startedAgoMin.value = m }
            )
        }
        // Exact clock time: opens the time picker; once confirmed the chip shows "At <time>".
        KoodeChip(
            label = pickedStartMs.value?.let { "At ${TimeFmt.clock(it)}" } ?: "Pick a time",
            selected = pickedStartMs.value != null,
            onClick = { pickingTime.value = true },
            icon = "🕗"
        )
    }
}
