/*
 * Rebuilds the trip's metadata map and writes it as an update through sync.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity

/** Write the trip's metadata update. */
internal suspend fun TripManager.writeMeta(t: ActiveTripEntity) {
    sync.writeMetaUpdate(t, metaMap(t))
}
