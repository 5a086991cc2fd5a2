/*
 * The search tab of the place picker: a field for a place name or a pasted map link, a way out to a
 * maps app to copy a link from, and the list of saved places, suggestions or results under it.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import com.pellevio.app.R
import com.pellevio.app.data.local.SavedPlaceEntity
import com.pellevio.app.data.routing.PlaceSearch
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.ui.PlaceSuggestion
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.Spacing

/** The search field over the picker's list; [onOpenMaps] leaves to copy a link, [onCancelPick] closes. */
@Composable
fun ColumnScope.SearchTab(
    query: String,
    onQueryChange: (String) -> Unit,
    focus: FocusRequester,
    saved: List<SavedPlaceEntity>,
    suggestions: List<PlaceSuggestion>,
    results: List<PlaceSearch.Place>,
    onPick: (PlaceSearch.Place) -> Unit,
    onCancelPick: () -> Unit,
    onOpenMaps: () -> Unit,
    onDeleteSaved: (String) -> Unit,
    onAskSave: (GeoPoint) -> Unit,
) {
    val colors = KoodeTheme.colors
    Column(Modifier.padding(horizontal = Spacing.md)) {
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.fillMaxWidth().focusRequester(focus),
            label = { Text(stringResource(R.string.t_search_a_place_or_paste_a_google_maps_li_86dd1)) },
            singleLine = true,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onOpenMaps) { Text("Copy a link from a maps app") }
            TextButton(onClick = onCancelPick) { Text("Cancel") }
        }
    }
    LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
        placePickerListContent(query, saved, suggestions, results, onPick, onDeleteSaved, onAskSave, colors)
    }
}
