/*
 * Sends metadata that metaMap builds from the latest trip entity through sync.writeMetaUpdate.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity

internal suspend fun TripManager.writeTripMeta(latest: ActiveTripEntity) {
    sync.writeMetaUpdate(latest, metaMap(latest))
}
