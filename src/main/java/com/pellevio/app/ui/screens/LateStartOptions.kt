/*
 * Offers a row of chips that each report a trip start time, in epoch milliseconds, through
 * onStartedAt. The exception is the last chip, which only raises the picking flag so that a time
 * picker driven by that state can open.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.pellevio.app.ui.components.KoodeChip
import java.text.DateFormat
import java.util.Date

// Chips for choosing when the trip actually started: an estimate, the setup time,
// fixed offsets from now, or a manually picked time.
@Composable
fun FlowRowScope.LateStartOptions(
    estimateMs: Long?,
    setUpAtMs: Long?,
    clock: DateFormat,
    estimateBy: String,
    onStartedAt: (Long) -> Unit,
    picking: MutableState<Boolean>,
) {
    // Estimated start, with how long ago it was (at least one minute) and its source.
    if (estimateMs != null) {
        val t = estimateMs
        // Whole minutes elapsed, floored at 1: an estimate 90 s old shows 1 min, and so does one
        // set in the future.
        val ago = ((System.currentTimeMillis() - t) / 60_000).coerceAtLeast(1)
        KoodeChip(
            label = "About ${clock.format(Date(t))} · $ago min by $estimateBy",
            selected = true,
            onClick = { onStartedAt(t) },
        )
    }
    // The setup time; recommended only when there is no estimate.
    if (setUpAtMs != null) {
        val t = setUpAtMs
        KoodeChip(
            label = "When I set it up, ${clock.format(Date(t))}",
            selected = estimateMs == null,
            onClick = { onStartedAt(t) },
        )
    }
    // Offsets are applied at tap time, so 30 means thirty minutes before the tap. The Long
    // multiplier keeps the product in Long.
    listOf(
        15 to "15 min ago", 30 to "30 min ago", 60 to "1 h ago", 90 to "1½ h ago",
        120 to "2 h ago", 180 to "3 h ago", 240 to "4 h ago", 360 to "6 h ago",
    ).forEach { (min, label) ->
        KoodeChip(label, selected = false, onClick = { onStartedAt(System.currentTimeMillis() - min * 60_000L) })
    }
    // Sets only the flag; this chip reports no time itself.
    KoodeChip("Pick the time…", selected = false, onClick = { picking.value = true })
}
