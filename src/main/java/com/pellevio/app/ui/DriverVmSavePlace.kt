/*
 * Saves a named point as a place with its cleaned name and the current time; a blank cleaned name
 * saves nothing.
 */
package com.pellevio.app.ui

import com.pellevio.app.core.InputRules
import com.pellevio.app.data.local.SavedPlaceEntity
import com.pellevio.app.domain.GeoPoint

suspend fun DriverVm.storeSavedPlace(name: String, point: GeoPoint) {
    val clean = InputRules.itemTextForStorage(name)
    if (clean.isNotBlank()) {
        graph.db.savedPlaceDao().upsert(SavedPlaceEntity(clean, point.lat, point.lng, System.currentTimeMillis()))
    }
}
