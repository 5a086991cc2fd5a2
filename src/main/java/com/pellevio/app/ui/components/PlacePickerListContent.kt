/*
 * The place picker's list. Before anything is typed it shows the saved places, the suggestions and
 * a hint on what to type; once there is a query, the results, or a note when none matched.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.pellevio.app.data.local.SavedPlaceEntity
import com.pellevio.app.data.routing.PlaceSearch
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.ui.PlaceSuggestion
import com.pellevio.app.ui.theme.KoodeColors

/** Builds the picker's lazy list items. */
internal fun LazyListScope.placePickerListContent(
    query: String,
    saved: List<SavedPlaceEntity>,
    suggestions: List<PlaceSuggestion>,
    results: List<PlaceSearch.Place>,
    onPick: (PlaceSearch.Place) -> Unit,
    onDeleteSaved: (String) -> Unit,
    onAskSave: (GeoPoint) -> Unit,
    colors: KoodeColors,
) {
    if (query.isBlank()) {
        items(saved.size, key = { "saved:" + saved[it].name }) { with(SearchTabSavedPlaceItem(saved, onPick, onDeleteSaved)) { invoke(it) } }
        items(suggestions) { p -> PlaceRow("🕘", p.name, null, SuggestionPickAction(onPick, p), "☆", SuggestionSaveAction(onAskSave, p)) }
        item { SearchTabStartTypingItem(colors) }
    } else {
        items(results.size) { with(SearchTabPlaceItem(results, onPick, onAskSave)) { invoke(it) } }
        if (results.isEmpty()) item { SearchTabNoMatchesItem(colors) }
    }
}
