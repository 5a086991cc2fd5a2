/*
 * Maps the fixed state and sends it through sync in one guarded step.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.TripStateEntity

/** Force-push the corrected state; failures are ignored. */
private suspend fun TripManager.reconcileDistance(t: ActiveTripEntity, fixed: TripStateEntity) {
    // This also catches mapping failures, not just push failures.
    runCatching {
        val state = stateMap(t, fixed)
        sync.pushLiveState(t, state, true)
    }
}
