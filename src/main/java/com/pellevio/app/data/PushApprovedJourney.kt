/*
 * Force-pushes an optional live-state snapshot, sets the cloud expiry by access key, then drains,
 * all in one runCatching.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity

/**
 * Push the approved live-state snapshot (if any), set the cloud expiry and drain.
 * Failures are swallowed.
 */
internal suspend fun pushApprovedJourney(
    manager: TripManager,
    entity: ActiveTripEntity,
    snapshot: Map<String, Any?>?,
    expires: Long,
) {
    // Any throw skips the remaining steps, and the error is dropped.
    runCatching {
        // A null snapshot skips only the push; expiry and drain still run.
        snapshot?.let { manager.sync.pushLiveState(entity, it, force = true) }
        manager.cloud.setExpiry(entity.accessKey, expires)
        manager.sync.drain(entity)
    }
}
