/*
 * Draws one search result as a lazy-list row, with a save action that receives only the result's
 * point.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.pellevio.app.data.routing.PlaceSearch
import com.pellevio.app.domain.GeoPoint

class SearchTabPlaceItem(
    private val items: List<PlaceSearch.Place>,
    private val onPick: (PlaceSearch.Place) -> Unit,
    private val onAskSave: (GeoPoint) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        // A detail such as "From Google Maps" selects the map icon; any other detail, including an
        // empty one, selects the pin.
        val icon = if (item.detail.startsWith("From Google")) "🗺" else "📍"
        // A blank detail, such as "  ", is passed as null instead of as text.
        val text = if (item.detail.isNotBlank()) item.detail else null
        PlaceRow(icon, item.name, text, { onPick(item) }, "☆", { onAskSave(item.point) })
    }
}
