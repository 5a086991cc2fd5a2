/*
 * Routes saves and deletes from the entry edit sheet to the view model. It takes the break path
 * when the item has a break id and the event path otherwise. Every outcome, including dismiss,
 * clears editing so the sheet closes.
 */
package com.pellevio.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.pellevio.app.ui.DriverVm

@Composable
internal fun EditEntrySheetContent(
    item: TimelineItem,
    vm: DriverVm,
    editing: MutableState<TimelineItem?>,
) {
    EditEntrySheet(
        item = item,
        onSave = { newAtMs, newCost ->
            if (item.breakId != null) {
                // Break ids win over event ids; the last argument is false here and true on
                // delete.
                vm.reviseBreak(
                    item.breakId!!,
                    newAtMs,
                    newCost,
                    false,
                )
            } else if (item.eventId != null) {
                // newCost is not passed on this path; only the time changes.
                vm.editTimelineEntry(item.eventId, newAtMs, delete = false)
            }
            editing.value = null
        },
        onDelete = {
            if (item.breakId != null) {
                vm.reviseBreak(
                    item.breakId!!,
                    null,
                    null,
                    true,
                )
            } else if (item.eventId != null) {
                // With neither a break id nor an event id, nothing reaches vm and the sheet just
                // closes.
                vm.editTimelineEntry(item.eventId, atMs = null, delete = true)
            }
            editing.value = null
        },
        onDismiss = { editing.value = null },
    )
}
