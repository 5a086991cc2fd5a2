/*
 * Asks the trip manager's sync component to drain pending work for this trip.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity

/** Drain pending sync work after the SOS is activated. */
internal suspend fun drainAfterSos(manager: TripManager, entity: ActiveTripEntity) {
    manager.sync.drain(entity)
}
