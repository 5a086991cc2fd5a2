/*
 * Hands a closed trip entity to the receiving TripManager's drawJourney call.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity

// Failures while drawing the journey are swallowed.
internal suspend fun TripManager.drawClosedJourney(closed: ActiveTripEntity) {
    runCatching { drawJourney(closed) }
}
