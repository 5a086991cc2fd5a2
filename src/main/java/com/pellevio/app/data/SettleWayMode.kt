/*
 * Builds metadata for the updated trip and writes it through sync as an update.
 */
package com.pellevio.app.data

import com.pellevio.app.data.local.ActiveTripEntity

/** Write the updated trip's metadata. */
private suspend fun TripManager.settleWayMode(updated: ActiveTripEntity) {
    val meta = metaMap(updated)
    sync.writeMetaUpdate(updated, meta)
}
