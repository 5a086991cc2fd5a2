/*
 * Rebuilds the trip's metadata map and passes it to sync as an update.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity

/** Write the updated trip metadata after starting at a station. */
private suspend fun writeStationMeta(manager: TripManager, entity: ActiveTripEntity) {
    val meta = manager.metaMap(entity)
    manager.sync.writeMetaUpdate(entity, meta)
}
