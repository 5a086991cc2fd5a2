/*
 * Rebuilds the trip's metadata map from the entity and sends it to sync as an update.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity

/** Write the trip metadata for the changed destination. */
internal suspend fun writeDestinationMeta(manager: TripManager, entity: ActiveTripEntity) {
    val meta = manager.metaMap(entity)
    manager.sync.writeMetaUpdate(entity, meta)
}
