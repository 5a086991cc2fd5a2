/*
 * Force-pushes a prebuilt live-state map for the trip, then drains pending sync work.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity

/** Push the final live-state snapshot of the closed trip, then drain. Failures are swallowed. */
private suspend fun pushClosedTrip(
    manager: TripManager,
    entity: ActiveTripEntity,
    stateSnapshot: Map<String, Any?>,
) {
    // If the push throws, the drain is skipped and the error is dropped.
    runCatching {
        manager.sync.pushLiveState(entity, stateSnapshot, force = true)
        manager.sync.drain(entity)
    }
}
