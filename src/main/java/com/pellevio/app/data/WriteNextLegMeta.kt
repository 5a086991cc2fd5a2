/*
 * Rebuilds the trip's metadata map and hands it to the sync component as an update.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity

/** Re-write the trip metadata after moving to the next leg. */
private suspend fun writeNextLegMeta(manager: TripManager, entity: ActiveTripEntity) {
    val meta = manager.metaMap(entity)
    manager.sync.writeMetaUpdate(entity, meta)
}
