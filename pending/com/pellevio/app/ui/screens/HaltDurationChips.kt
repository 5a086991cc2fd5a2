/*
 * Draws one chip per Halts.Duration entry and lets the user pick one or none, writing the choice
 * into durationState. HaltDialogContent reads that state for the confirm button's label and,
 * through the entry's minutes, for the duration passed to onConfirm. A null state means no
 * duration is sent. Unlike the type and since rows, these chips toggle.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.pellevio.app.domain.Halts
import com.pellevio.app.ui.components.KoodeChip

internal class HaltDurationChips(
    val durationState: MutableState<Halts.Duration?>,
) : Function3<FlowRowScope, Composer, Int, Unit> {
    override fun invoke(
        scope: FlowRowScope,
        composer: Composer,
        changed: Int,
    ) {
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    61995472,
                    changed,
                    -1,
                    "com.pellevio.app.ui.screens.HaltDialog.<anonymous>.<anonymous>.<anonymous> (DriverScreen.kt:2290)",
                )
            }
            val entries = Halts.Duration.entries
            val durationState = this.durationState
            for (d in entries) {
                val label = d.label
                // After a clear the state is null, so this comparison is false for every entry and
                // no chip is highlighted.
                val selected = (durationState.value == d)
                composer.startReplaceGroup(1334468511)
                val invalid = composer.changed(d)
                var value = composer.rememberedValue()
                // The cached handler reads durationState.value when it is tapped, not when it is
                // built, so the toggle compares against the current selection even though the same
                // lambda is reused across recompositions.
                if (invalid || value == Composer.Companion.Empty) {
                    value =
                        {
                            // Tapping the selected duration again clears it.
                            durationState.value = if (durationState.value == d) null else d
                        }
                    composer.updateRememberedValue(value)
                }
                @Suppress("UNCHECKED_CAST")
                val onClick = value as () -> Unit
                composer.endReplaceGroup()
                KoodeChip(
                    label = label,
                    selected = selected,
                    onClick = onClick,
                )
            }
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
