/*
 * Click action that wraps a suggestion's name and point, both unchanged, into a search Place and
 * hands it to onPick.
 */
package com.pellevio.app.ui.components

import com.pellevio.app.data.routing.PlaceSearch
import com.pellevio.app.ui.PlaceSuggestion

internal class SuggestionPickAction(
    private val onPick: (PlaceSearch.Place) -> Unit,
    private val suggestion: PlaceSuggestion,
) : () -> Unit {
    override fun invoke() {
        onPick(PlaceSearch.Place(suggestion.name, suggestion.point))
    }
}
