/*
 * Draws one selectable chip per Halts.Type entry inside a FlowRow and writes the tapped entry into
 * typeState, which HaltDialogContent also reads. A chip is highlighted when its entry equals
 * typeState.value, so at most one chip is highlighted, and none while the state is null. Each
 * entry's click handler is cached in the composer and rebuilt only when that entry changes.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.pellevio.app.domain.Halts
import com.pellevio.app.ui.components.KoodeChip

@Composable
internal fun FlowRowScope.HaltTypeChips(
    typeState: MutableState<Halts.Type?>,
) {
            val entries = Halts.Type.entries
            for (t in entries) {
                val label = t.label
                val selected = (typeState.value == t)
                // Tapping a type that is already selected stores the same entry again, so a type
                // cannot be deselected from this row.
                val onClick = remember(t) {
                        {
                            typeState.value = t
                        }
                }
                KoodeChip(
                    label = label,
                    selected = selected,
                    onClick = onClick,
                    icon = t.emoji,
                )
            }
}
