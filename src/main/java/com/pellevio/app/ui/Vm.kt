/*
 * Shared UI helpers that get the app graph from view model creation extras, plus a cloud check
 * that cannot throw, the place suggestions and the places a typed or shared text stands for.
 */
package com.pellevio.app.ui

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import com.pellevio.app.PelleVioApp
import com.pellevio.app.data.routing.PlaceSearch
import com.pellevio.app.di.AppGraph
import com.pellevio.app.domain.GeoPoint
import kotlinx.coroutines.flow.first
import kotlin.math.abs

private const val MAX_SUGGESTIONS = 10
private const val RECENT_TRIPS = 12
private const val SAME_PLACE_DEGREES = 0.0015
private val COORDS = Regex("""(-?\d{1,2}\.\d+)\s*,\s*(-?\d{1,3}\.\d+)""")

/** Default place labels. */
internal val PLACEHOLDER_NAMES = setOf(
    "Start point", "Destination", "Pinned start", "Pinned destination",
    "En route", "Current location", "Pinned location",
)

/**
 * Fails the cast if the application is missing or is not a PelleVioApp.
 */
internal fun graphOf(extras: CreationExtras): AppGraph =
    (extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as PelleVioApp).graph

/** Cloud availability, or false when the check throws. */
fun AppGraph.cloudAvailableSafe(): Boolean = runCatching { cloud.isAvailable }.getOrDefault(false)

/** The named ends of recent journeys, destinations first, without places already listed nearby. */
suspend fun AppGraph.placeSuggestions(): List<PlaceSuggestion> {
    val out = mutableListOf<PlaceSuggestion>()
    db.tripDao().allFlow().first().take(RECENT_TRIPS).flatMap {
        listOf(PlaceSuggestion(it.destName, GeoPoint(it.destLat, it.destLng)),
            PlaceSuggestion(it.originName, GeoPoint(it.originLat, it.originLng)))
    }.filter { it.name.isNotBlank() && it.name !in PLACEHOLDER_NAMES }.forEach { p ->
        if (out.none { abs(it.point.lat - p.point.lat) < SAME_PLACE_DEGREES && abs(it.point.lng - p.point.lng) < SAME_PLACE_DEGREES }) out += p
    }
    return out.take(MAX_SUGGESTIONS)
}

/**
 * The places [text] stands for: the point of a map link or "lat,lng", named by the Geocoder when
 * it can be, else the place search's results, nearest [near] first.
 */
suspend fun AppGraph.placesFor(text: String, near: GeoPoint?): List<PlaceSearch.Place> = COORDS.find(text)?.let { m ->
    val p = GeoPoint(m.groupValues[1].toDouble(), m.groupValues[2].toDouble())
    listOf(PlaceSearch.Place(tripManager.placeLabel(p) ?: "Pinned location", p, "From Google Maps"))
} ?: placeSearch.search(text.trim(), near)
