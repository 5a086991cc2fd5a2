/*
 * Click action that wraps a suggestion's name and point, both unchanged, into a search Place and
 * hands it to onPick.
 */
package com.pellevio.app.ui.components

import com.pellevio.app.data.routing.PlaceSearch
import com.pellevio.app.ui.PlaceSuggestion

internal class SuggestionPickAction(
    private val `arg$onPick`: (PlaceSearch.Place) -> Unit,
    private val `arg$p`: PlaceSuggestion,
) : Function0<Unit> {
    override fun invoke() {
        `arg$onPick`(PlaceSearch.Place(`arg$p`.name, `arg$p`.point))
    }
}
