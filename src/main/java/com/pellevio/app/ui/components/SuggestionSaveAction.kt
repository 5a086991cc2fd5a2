/*
 * Click action that passes only a suggestion's point to onAskSave; the suggestion's name is not
 * forwarded.
 */
package com.pellevio.app.ui.components

import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.ui.PlaceSuggestion

internal class SuggestionSaveAction(
    private val `arg$onAskSave`: (GeoPoint) -> Unit,
    private val `arg$p`: PlaceSuggestion,
) : Function0<Unit> {
    override fun invoke() {
        `arg$onAskSave`(`arg$p`.point)
    }
}
