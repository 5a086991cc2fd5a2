/*
 * The place picker: the search tab over the saved places and suggestions, typed search through the
 * router's place search (biased to near), saving a place under a name and removing one. While it
 * is open it takes shared text itself (SharedPlaceInbox.pickerOpen): a map link or "lat,lng" is
 * picked at once, other text becomes the query; the clipboard is read when the window regains
 * focus after the user left to copy a link.
 */
package com.pellevio.app.ui.components

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pellevio.app.PelleVioApp
import com.pellevio.app.R
import com.pellevio.app.core.InputRules
import com.pellevio.app.data.local.SavedPlaceEntity
import com.pellevio.app.data.routing.PlaceSearch
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.ui.PlaceSuggestion
import com.pellevio.app.ui.placesFor
import com.pellevio.app.ui.SharedPlaceInbox
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Lets the user choose a place; [onPick] gets it, [onCancelPick] closes without one. */
@Composable
fun ColumnScope.PlacePicker(
    near: GeoPoint?,
    suggestions: List<PlaceSuggestion>,
    onPick: (PlaceSearch.Place) -> Unit,
    onCancelPick: () -> Unit,
) {
    val context = LocalContext.current
    val graph = (context.applicationContext as PelleVioApp).graph
    val scope = rememberCoroutineScope()
    val places = graph.db.savedPlaceDao()
    val saved by places.allFlow().collectAsStateWithLifecycle(emptyList())
    var query by rememberSaveable { mutableStateOf("") }
    var results by remember { mutableStateOf(emptyList<PlaceSearch.Place>()) }
    var askSave by remember { mutableStateOf<GeoPoint?>(null) }
    val focus = remember { FocusRequester() }

    suspend fun lookUp(text: String): List<PlaceSearch.Place> = graph.placesFor(text, near)
    // A pause after the last keystroke before asking.
    LaunchedEffect(query) {
        delay(300)
        results = lookUp(query)
    }
    DisposableEffect(Unit) {
        SharedPlaceInbox.pickerOpen = true
        PickerClosedEffect()
    }
    // Shared text is picked as its first place; when none is found it stays as the query.
    val shared by SharedPlaceInbox.pending.collectAsStateWithLifecycle()
    LaunchedEffect(shared) {
        val text = SharedPlaceInbox.take() ?: return@LaunchedEffect
        lookUp(text).firstOrNull()?.let(onPick) ?: run { query = text }
    }
    val windowInfo = LocalWindowInfo.current
    val clipboard = LocalClipboardManager.current
    LaunchedEffect(Unit) { watchWindowFocus(this, windowInfo, clipboard) }

    SearchTab(
        query, { query = it }, focus, saved, suggestions, results, onPick, onCancelPick,
        onOpenMaps = {
            SharedPlaceInbox.awaitReturnedClip()
            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query)))) }
        },
        onDeleteSaved = { name -> scope.launch { places.deleteByName(name) } },
        onAskSave = { askSave = it },
    )

    askSave?.let { point ->
        var name by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { askSave = null },
            title = { Text(stringResource(R.string.t_save_this_place_39cf3)) },
            text = {
                OutlinedTextField(name, { name = InputRules.itemText(it) }, label = { Text(stringResource(R.string.t_name_this_place_8eb81)) }, singleLine = true)
            },
            confirmButton = {
                TextButton(onClick = {
                    val clean = InputRules.itemTextForStorage(name)
                    if (clean.isNotBlank()) scope.launch { places.upsert(SavedPlaceEntity(clean, point.lat, point.lng, System.currentTimeMillis())) }
                    askSave = null
                }) { Text(stringResource(R.string.t_save_efc00)) }
            },
            dismissButton = { TextButton(onClick = { askSave = null }) { Text("Cancel") } },
        )
    }
}
