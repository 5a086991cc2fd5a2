/*
 * Writes a trip's metadata by handing the trip on to writeMeta.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity

internal suspend fun TripManager.writeMetaFor(t: ActiveTripEntity) {
    writeMeta(t)
}
