/*
 * Holds the full argument set of a search-tab call, including the query text, focus requester,
 * saved places, suggestions and their callbacks, so the tab can be run again from a nullable
 * Composer and an Int. Invoking it forwards every captured value unchanged, in declared order,
 * followed by those two values, to recomposeSearchTab. The references stored at construction are
 * the ones passed on every invocation.
 */
package com.pellevio.app.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester
import com.pellevio.app.data.local.SavedPlaceEntity
import com.pellevio.app.data.routing.PlaceSearch
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.ui.PlaceSuggestion

/** Re-runs the search tab with its captured arguments when its scope is invalidated. */
internal class SearchTabRecomposeLambda(
    private val `arg$query`: String,
    private val `arg$onQueryChange`: (String) -> Unit,
    private val `arg$focus`: FocusRequester,
    private val `arg$showHome`: Boolean,
    private val `arg$saved`: List<SavedPlaceEntity>,
    private val `arg$showRecentList`: Boolean,
    private val `arg$recentClean`: List<*>,
    private val `arg$suggestions`: List<PlaceSuggestion>,
    private val `arg$onPick`: (PlaceSearch.Place) -> Unit,
    private val `arg$onCancelPick`: () -> Unit,
    private val `arg$tiltForced`: Boolean,
    private val `arg$forcedExpandText`: String,
    private val `arg$onTiltDone`: () -> Unit,
    private val `arg$onDeleteSaved`: (String) -> Unit,
    private val `arg$onAskSave`: (GeoPoint) -> Unit,
    private val `arg$changed`: Int,
    private val `arg$changed1`: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(p1: Composer?, p2: Int) {
        // The two captured Int fields come before the composer and the call-time Int, and this
        // order must stay aligned with recomposeSearchTab's parameters.
        recomposeSearchTab(`arg$query`, `arg$onQueryChange`, `arg$focus`, `arg$showHome`, `arg$saved`, `arg$showRecentList`, `arg$recentClean`, `arg$suggestions`, `arg$onPick`, `arg$onCancelPick`, `arg$tiltForced`, `arg$forcedExpandText`, `arg$onTiltDone`, `arg$onDeleteSaved`, `arg$onAskSave`, `arg$changed`, `arg$changed1`, p1, p2)
    }
}
