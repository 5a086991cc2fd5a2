/*
 * Switches the trip's transport mode with no extra details and turns the switch result into a
 * stage message, null on success.
 */
package com.pellevio.app.ui

import com.pellevio.app.data.TripManager

suspend fun DriverVm.runQuickSwitch(atMs: Long?, mode: String) {
    if (atMs == null) {
        // When no time was chosen, a suggestion parks the switch in askSwitchTime and returns
        // before switching.
        graph.tripManager.lateSwitchSuggestion(mode)?.let {
            askSwitchTime.value = DriverVm.PendingSwitch(mode, emptyMap(), false, it)
            return
        }
    }
    stageMessage.value = when (graph.tripManager.switchMode(mode, emptyMap(), atMsOverride = atMs)) {
        is TripManager.SwitchResult.Ok -> null
        is TripManager.SwitchResult.NotEditable -> "This journey is closed and can no longer be changed."
        is TripManager.SwitchResult.NoLocationYet -> "Still finding where you are. Try again in a moment."
        is TripManager.SwitchResult.MissingDetails -> "This one needs a few details: use Other."
    }
}
