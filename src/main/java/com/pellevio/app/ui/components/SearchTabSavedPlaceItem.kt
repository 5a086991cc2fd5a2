/*
 * Draws one saved place as a lazy-list row, found by index, with a star icon and no detail line.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.pellevio.app.data.local.SavedPlaceEntity
import com.pellevio.app.data.routing.PlaceSearch

class SearchTabSavedPlaceItem(
    private val items: List<SavedPlaceEntity>,
    private val onPick: (PlaceSearch.Place) -> Unit,
    private val onDeleteSaved: (String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        // The pick and remove actions are built from this row's own place, and the second action
        // is labelled Remove.
        PlaceRow("★", item.name, null, SavedPlacePickAction(onPick, item), "Remove", SavedPlaceDeleteAction(onDeleteSaved, item))
    }
}
