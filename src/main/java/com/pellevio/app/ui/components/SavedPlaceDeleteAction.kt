/*
 * Click action that asks onDeleteSaved to remove a saved place, passing only the place's name.
 */
package com.pellevio.app.ui.components

import com.pellevio.app.data.local.SavedPlaceEntity

internal class SavedPlaceDeleteAction(
    private val onDeleteSaved: (String) -> Unit,
    private val place: SavedPlaceEntity,
) : () -> Unit {
    override fun invoke() {
        onDeleteSaved(place.name)
    }
}
