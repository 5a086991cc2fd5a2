/*
 * Click action that converts a saved place into a search Place, keeping its name and building a
 * GeoPoint from its lat and lng, then passes it to onPick.
 */
package com.pellevio.app.ui.components

import com.pellevio.app.data.local.SavedPlaceEntity
import com.pellevio.app.data.routing.PlaceSearch
import com.pellevio.app.domain.GeoPoint

internal class SavedPlacePickAction(
    private val onPick: (PlaceSearch.Place) -> Unit,
    private val place: SavedPlaceEntity,
) : () -> Unit {
    override fun invoke() {
        onPick(PlaceSearch.Place(place.name, GeoPoint(place.lat, place.lng)))
    }
}
