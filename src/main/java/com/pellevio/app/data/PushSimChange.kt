/*
 * Converts a state snapshot to a map, force-pushes it as live state, then drains.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.TripStateEntity

/** Push the live state after a SIM change, then drain. Failures are swallowed. */
private suspend fun pushSimChange(
    manager: TripManager,
    entity: ActiveTripEntity,
    snapshot: TripStateEntity,
) {
    // A throw in the conversion or the push skips the drain.
    runCatching {
        val st = manager.stateMap(entity, snapshot)
        manager.sync.pushLiveState(entity, st, force = true)
        manager.sync.drain(entity)
    }
}
