/*
 * Draws the checkpoint sheet's duration row, where lastedMin holds minutes, or null for
 * open-ended. It reads the start-time state it shares with CheckpointSheetStartChips to word the
 * open-ended chip. Any fixed duration turns detection off, which sends the start row back to its
 * minutes-ago chip.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.pellevio.app.ui.components.KoodeChip

/** Duration chips: open-ended + 5–120 min chips. */
internal class CheckpointSheetLastedChips(
    private val useDetected: MutableState<Boolean>,
    private val pickedStartMs: MutableState<Long?>,
    private val startedAgoMin: MutableState<Int>,
    private val lastedMin: MutableState<Int?>,
) {
    @Composable
    fun FlowRowScope.Content() {
        // True only for the 0-minute "Just now" start, so the open-ended label says the stop is
        // ongoing rather than ending now.
        val stillOn = !useDetected.value && pickedStartMs.value == null && startedAgoMin.value == 0
        KoodeChip(
            label = when {
                useDetected.value -> "Until I moved off"
                stillOn -> "Still on it"
                else -> "Until now"
            },
            selected = lastedMin.value == null,
            onClick = { lastedMin.value = null }
        )
        listOf(5, 10, 15, 20, 30, 45, 60, 90, 120).forEach { m ->
            KoodeChip(
                label = when {
                    m < 60 -> "$m min"
                    // 90 reaches else because 90 % 60 = 30, so it is the only label that isn't a
                    // whole hour. 60 and 120 give "1 h" and "2 h".
                    m % 60 == 0 -> "${m / 60} h"
                    else -> "1½ h"
                },
                selected = lastedMin.value == m,
                onClick = { lastedMin.value = m; useDetected.value = false }
            )
        }
    }
}
