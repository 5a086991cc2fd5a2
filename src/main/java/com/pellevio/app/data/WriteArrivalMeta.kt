/*
 * Writes a moved trip's metaMap-built metadata through sync.writeMetaUpdate on the TripManager.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity

internal suspend fun TripManager.writeArrivalMeta(moved: ActiveTripEntity) {
    sync.writeMetaUpdate(moved, metaMap(moved))
}
