/*
 * Captures the place picker's list state and callbacks so they can be applied later to a
 * LazyListScope. Invoking it passes every stored value in declared order, plus the receiving
 * scope, to placePickerListContent. The object keeps no state beyond these references.
 */
package com.pellevio.app.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import com.pellevio.app.data.local.SavedPlaceEntity
import com.pellevio.app.data.routing.PlaceSearch
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.ui.theme.KoodeColors

/** Builds the picker's lazy list items from the captured state. */
internal class PlacePickerListContentLambda(
    private val `arg$showRecentList`: Boolean,
    private val `arg$visits`: List<SavedPlaceEntity>,
    private val `arg$visitNames`: List<String>,
    private val `arg$recentClean`: List<*>,
    private val `arg$applyBiased`: Boolean,
    private val `arg$bias`: String,
    private val `arg$homeRecentIsPopular`: Boolean,
    private val `arg$onPick`: (PlaceSearch.Place) -> Unit,
    private val `arg$onDeleteSaved`: (String) -> Unit,
    private val `arg$onAskSave`: (GeoPoint) -> Unit,
    private val `arg$colors`: KoodeColors,
) : Function1<LazyListScope, Unit> {
    override fun invoke(p1: LazyListScope) {
        // The scope goes last, after all captured values, matching placePickerListContent's
        // parameter order.
        placePickerListContent(`arg$showRecentList`, `arg$visits`, `arg$visitNames`, `arg$recentClean`, `arg$applyBiased`, `arg$bias`, `arg$homeRecentIsPopular`, `arg$onPick`, `arg$onDeleteSaved`, `arg$onAskSave`, `arg$colors`, p1)
    }
}
