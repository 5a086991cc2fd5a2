/*
 * Click action that passes only a suggestion's point to onAskSave; the suggestion's name is not
 * forwarded.
 */
package com.pellevio.app.ui.components

import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.ui.PlaceSuggestion

internal class SuggestionSaveAction(
    private val onAskSave: (GeoPoint) -> Unit,
    private val suggestion: PlaceSuggestion,
) : () -> Unit {
    override fun invoke() {
        onAskSave(suggestion.point)
    }
}
