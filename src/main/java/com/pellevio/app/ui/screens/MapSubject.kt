package com.pellevio.app.ui.screens

import com.pellevio.app.domain.GeoPoint

/**
 * Everything the map needs to frame one contact: where they are now, the trip being shown,
 * when they last reported, and the ETA / distance remaining.
 */
data class MapSubject(
    val key: String,
    val name: String,
    val current: GeoPoint,
    val origin: GeoPoint?,
    val destination: GeoPoint?,
    val destinationName: String?,
    val remainingM: Double?,
    val etaMs: Long?,
    val lastFixMs: Long?,
    val mode: String?,
)
