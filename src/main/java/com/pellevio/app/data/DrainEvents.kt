/*
 * Passes a trip entity straight to sync.drain through the TripManager receiver.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity

internal suspend fun TripManager.drainEvents(t: ActiveTripEntity) {
    sync.drain(t)
}
