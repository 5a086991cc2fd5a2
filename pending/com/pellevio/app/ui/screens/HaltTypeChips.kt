/*
 * Draws one selectable chip per Halts.Type entry inside a FlowRow and writes the tapped entry into
 * typeState, which HaltDialogContent also reads. A chip is highlighted when its entry equals
 * typeState.value, so at most one chip is highlighted, and none while the state is null. Each
 * entry's click handler is cached in the composer and rebuilt only when that entry changes.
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

internal class HaltTypeChips(
    val typeState: MutableState<Halts.Type?>,
) : Function3<FlowRowScope, Composer, Int, Unit> {
    override fun invoke(
        scope: FlowRowScope,
        composer: Composer,
        changed: Int,
    ) {
        // When the changed flags report no new input and the composer is skipping, the chips drawn
        // last time are kept as they are.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    507867673,
                    changed,
                    -1,
                    "com.pellevio.app.ui.screens.HaltDialog.<anonymous>.<anonymous>.<anonymous> (DriverScreen.kt:2268)",
                )
            }
            val entries = Halts.Type.entries
            val typeState = this.typeState
            for (t in entries) {
                val label = t.label
                val selected = (typeState.value == t)
                composer.startReplaceGroup(1334423742)
                val invalid = composer.changed(t)
                var value = composer.rememberedValue()
                // Tapping a type that is already selected stores the same entry again, so a type
                // cannot be deselected from this row.
                if (invalid || value == Composer.Companion.Empty) {
                    value =
                        {
                            typeState.value = t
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
                    icon = t.emoji,
                )
            }
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
