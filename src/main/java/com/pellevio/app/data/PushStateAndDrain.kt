/*
 * Converts the trip and its state to a map, pushes it live, then drains the queue unless
 * heartbeating.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.TripStateEntity

/** Push the live state, then drain the pending queue unless this is a heartbeat. */
internal suspend fun TripManager.pushStateAndDrain(
    t: ActiveTripEntity,
    s: TripStateEntity,
    force: Boolean,
    heartbeat: Boolean,
) {
    val state = stateMap(t, s)
    sync.pushLiveState(t, state, force)
    // Heartbeats only refresh the live state and leave the queue untouched.
    if (!heartbeat) sync.drain(t)
}
