/*
 * Emits plain, never-accented chips into the caller's flow row, so wrapping and spacing come from
 * that row; an empty action list emits nothing.
 */
package com.pellevio.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pellevio.app.domain.TransportProfile
import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.components.KoodeChip

/** Profile-specific quick-event chips; each one logs its event through `vm.addNote`. */
@Composable
internal fun androidx.compose.foundation.layout.FlowRowScope.QuickActionChips(profile: TransportProfile, vm: DriverVm) {
    // Chips follow list order, and each click lambda is remembered per view model and action, so
    // it is rebuilt only when either changes.
    profile.quickActions.forEach { action ->
        KoodeChip(
            label = action.label,
            selected = false,
            icon = action.emoji,
            onClick = remember(vm, action) { { vm.addNote(action.eventType, action.timelineText) } },
        )
    }
}
