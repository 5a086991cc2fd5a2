/*
 * Turns trip state into the journey map's inputs. The chase point comes from the live position,
 * and the endpoints come from the active leg, falling back to the whole trip. It also builds route
 * and breadcrumb lists and start-time-to-mode stages. Derived lists are remembered against their
 * source list, so they are rebuilt only when that list changes.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp

import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.LocationSampleEntity
import com.pellevio.app.data.local.TripLegEntity
import com.pellevio.app.data.local.TripStateEntity
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.domain.MapStages
import com.pellevio.app.domain.TransportProfile
import com.pellevio.app.ui.map.JourneyMap

/**
 * s, activeLeg and t may all be null. Then chase, from, to, heading and speed are null, while
 * connected is true because null differs from "OFFLINE".
 */
@Composable
internal fun DriverMapContent(
    overlayHeight: Dp,
    controlsPadding: PaddingValues,
    s: TripStateEntity?,
    activeLeg: TripLegEntity?,
    t: ActiveTripEntity?,
    profile: TransportProfile,
    moving: Boolean,
    breadcrumb: State<List<LocationSampleEntity>>,
    routeAhead: State<List<GeoPoint>>,
    legs: State<List<TripLegEntity>>,
) {
    // chase needs both lat and lng. The route is drawn only in road mode. breadcrumb and
    // breadcrumbTs map the same samples in order, so point i pairs with timestamp i.
    JourneyMap(
        chase = s?.let { st -> st.lat?.let { lat -> st.lng?.let { lng -> GeoPoint(lat, lng) } } },
        from = activeLeg?.let { GeoPoint(it.fromLat, it.fromLng) }
            ?: t?.let { GeoPoint(it.originLat, it.originLng) },
        to = activeLeg?.let { GeoPoint(it.toLat, it.toLng) }
            ?: t?.let { GeoPoint(it.destLat, it.destLng) },
        route = if (profile.isRoadMode) routeAhead.value else emptyList(),
        breadcrumb = remember(breadcrumb.value) { breadcrumb.value.map { GeoPoint(it.lat, it.lng) } },
        breadcrumbTs = remember(breadcrumb.value) { breadcrumb.value.map { it.tMs } },
        heading = s?.bearing?.toFloat(),
        connected = s?.connectivity != "OFFLINE",
        bottomInsetDp = overlayHeight,
        transportKey = profile.key,
        legModes = remember(legs.value) { MapStages.of(legs.value.map { it.startedAtMs to it.mode }) },
        moving = moving,
        showWheel = true,
        controlsPadding = controlsPadding,
        speedKmh = s?.speedKmh,
    )
}
