/*
 * Draws one chip per Halts.Duration entry and lets the user pick one or none, writing the choice
 * into durationState. HaltDialogContent reads that state for the confirm button's label and,
 * through the entry's minutes, for the duration passed to onConfirm. A null state means no
 * duration is sent. Unlike the type and since rows, these chips toggle.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.pellevio.app.domain.Halts
import com.pellevio.app.ui.components.KoodeChip

@Composable
internal fun FlowRowScope.HaltDurationChips(
    durationState: MutableState<Halts.Duration?>,
) {
            val entries = Halts.Duration.entries
            for (d in entries) {
                val label = d.label
                // After a clear the state is null, so this comparison is false for every entry and
                // no chip is highlighted.
                val selected = (durationState.value == d)
                // The cached handler reads durationState.value when it is tapped, not when it is
                // built, so the toggle compares against the current selection even though the same
                // lambda is reused across recompositions.
                val onClick = remember(d) {
                        {
                            // Tapping the selected duration again clears it.
                            durationState.value = if (durationState.value == d) null else d
                        }
                }
                KoodeChip(
                    label = label,
                    selected = selected,
                    onClick = onClick,
                )
            }
}
