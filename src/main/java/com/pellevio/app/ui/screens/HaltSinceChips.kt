/*
 * Draws a chip for each of a fixed set of "how long ago" offsets and stores the tapped offset, in
 * minutes, in sinceMinState. When the halt is confirmed, HaltDialogContent turns that number into
 * a backdated start time and treats 0 as no backdating. A chip is selected by integer equality
 * with the state, and each chip's click handler is cached per minute value.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.pellevio.app.ui.components.KoodeChip

@Composable
internal fun FlowRowScope.HaltSinceChips(
    sinceMinState: MutableState<Int>,
) {
            // Only the minute numbers are stored, and the labels are display text. Picking "2 h
            // ago" stores 120, which is later sent as 120 × 60,000 = 7,200,000 ms before the
            // confirm time.
            val sinceOptions =
                listOf(
                    0 to "Just now",
                    30 to "30 min ago",
                    60 to "1 h ago",
                    120 to "2 h ago",
                    180 to "3 h ago",
                    360 to "6 h ago",
                    600 to "10 h ago",
                )
            for ((mins, label) in sinceOptions) {
                // If the state holds a value outside this list, such as 45, no chip is selected.
                val selected = (sinceMinState.value == mins)
                val onClick = remember(mins) {
                        {
                            sinceMinState.value = mins
                        }
                }
                KoodeChip(
                    label = label,
                    selected = selected,
                    onClick = onClick,
                )
            }
}
