/*
 * Captures every argument of a place-picker call so the picker can be run again later. The class
 * is a two-argument function over a nullable Composer and an Int. Invoking it forwards all stored
 * values in their declared order, followed by those two call-time values, to recomposePlacePicker.
 * Nothing is transformed or cached between calls, so each invocation passes exactly the references
 * given at construction.
 */
package com.pellevio.app.ui.components

import androidx.compose.runtime.Composer
import com.pellevio.app.data.local.SavedPlaceEntity
import com.pellevio.app.data.routing.PlaceSearch
import com.pellevio.app.domain.GeoPoint

/** Re-runs the place picker with its captured arguments when its scope is invalidated. */
internal class PlacePickerRecomposeLambda(
    private val `arg$showHome`: Boolean,
    private val `arg$visits`: List<SavedPlaceEntity>,
    private val `arg$showRecentList`: Boolean,
    private val `arg$recentClean`: List<*>,
    private val `arg$recentCleanShown`: List<*>,
    private val `arg$fromPoint`: GeoPoint?,
    private val `arg$promptedPoint`: GeoPoint?,
    private val `arg$onPick`: (PlaceSearch.Place) -> Unit,
    private val `arg$onLegHomeNudge`: (Any?) -> Unit,
    private val `arg$tiltForced`: Boolean,
    private val `arg$viaHitsValue`: (Any?) -> Any?,
    private val `arg$onLegTiltDone`: (Any?) -> Unit,
    private val `arg$onTiltInit`: (Boolean, Boolean) -> Unit,
    private val `arg$onMapInvite`: (Any?) -> Unit,
    private val `arg$onSelectLeg`: () -> Unit,
    private val `arg$onPickFromMap`: (Any?) -> Unit,
    private val `arg$bias`: String,
    private val `arg$changed`: Int,
    private val `arg$changed1`: Int,
    private val `arg$default`: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(p1: Composer?, p2: Int) {
        // Argument order must match recomposePlacePicker's parameter list exactly. Neighbouring
        // parameters share types such as Boolean, List<*>, GeoPoint? and Int, so a swap would
        // still compile and silently misroute values.
        recomposePlacePicker(`arg$showHome`, `arg$visits`, `arg$showRecentList`, `arg$recentClean`, `arg$recentCleanShown`, `arg$fromPoint`, `arg$promptedPoint`, `arg$onPick`, `arg$onLegHomeNudge`, `arg$tiltForced`, `arg$viaHitsValue`, `arg$onLegTiltDone`, `arg$onTiltInit`, `arg$onMapInvite`, `arg$onSelectLeg`, `arg$onPickFromMap`, `arg$bias`, `arg$changed`, `arg$changed1`, `arg$default`, p1, p2)
    }
}
