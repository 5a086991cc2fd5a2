/*
 * Force-pushes the cleared trip's state, then drains its queue.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.TripStateEntity

internal suspend fun TripManager.recordBackOnline(
    cleared: ActiveTripEntity,
    s: TripStateEntity,
) {
    // Failures are swallowed so they never crash the caller.
    runCatching {
        val state = stateMap(cleared, s)
        sync.pushLiveState(cleared, state, true)
        // The drain runs only after the push succeeds, since an exception skips it.
        sync.drain(cleared)
    }
}
