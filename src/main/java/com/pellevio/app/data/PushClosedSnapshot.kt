/*
 * Sends a closed trip's final snapshot to sync.pushLiveState, always with the boolean argument set
 * true.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity

// Failures while pushing the final live state are swallowed.
internal suspend fun TripManager.pushClosedSnapshot(closed: ActiveTripEntity, snapshot: Map<String, Any>) {
    runCatching { sync.pushLiveState(closed, snapshot, true) }
}
