/*
 * Turns coordinates into a place label with Android's Geocoder, asking for a single result.
 */
package com.pellevio.app.data

import android.location.Geocoder

/**
 * On-device reverse geocode to a short label (sub-locality + locality, or the
 * sub-admin area when there is no locality). Returns null on failure or when
 * no label can be formed.
 */
internal suspend fun TripManager.lookupPlace(lat: Double, lng: Double): String? =
    try {
        // If both names are London, distinct leaves "London"; with no names the string is empty,
        // so the result is null.
        Geocoder(appContext)
            .getFromLocation(lat, lng, 1)
            ?.firstOrNull()
            ?.let { a ->
                listOfNotNull(a.subLocality, a.locality ?: a.subAdminArea)
                    .distinct().joinToString(", ").ifBlank { null }
            }
    } catch (_: Exception) { null }
