/*
 * Click action that converts a saved place into a search Place, keeping its name and building a
 * GeoPoint from its lat and lng, then passes it to onPick.
 */
package com.pellevio.app.ui.components

import com.pellevio.app.data.local.SavedPlaceEntity
import com.pellevio.app.data.routing.PlaceSearch
import com.pellevio.app.domain.GeoPoint

internal class SavedPlacePickAction(
    private val `arg$onPick`: (PlaceSearch.Place) -> Unit,
    private val `arg$p`: SavedPlaceEntity,
) : Function0<Unit> {
    override fun invoke() {
        `arg$onPick`(PlaceSearch.Place(`arg$p`.name, GeoPoint(`arg$p`.lat, `arg$p`.lng)))
    }
}
