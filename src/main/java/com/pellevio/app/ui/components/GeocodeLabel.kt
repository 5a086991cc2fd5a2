/*
 * Turns a coordinate into a short label with Android's Geocoder, using only the first address
 * returned and joining at most two distinct names. Any exception becomes null.
 */
package com.pellevio.app.ui.components

import android.content.Context
import android.location.Geocoder
import com.pellevio.app.domain.GeoPoint

/** Reverse-geocode a coordinate to a short human label (system Geocoder, city level).
 *  Returns null when the lookup fails or yields no usable label. */
@Suppress("DEPRECATION")
internal fun geocodeLabel(context: Context, point: GeoPoint): String? = try {
    // Example: a featureName of "12" has no letter and is dropped, so sub-locality "Soho" and
    // locality "London" give "Soho, London". With no names left, the result is null.
    Geocoder(context)
        .getFromLocation(point.lat, point.lng, 1)
        ?.firstOrNull()
        ?.let { address ->
            listOfNotNull(
                address.featureName?.takeIf { it.any(Char::isLetter) },
                address.subLocality,
                address.locality,
            )
                .distinct()
                .take(2)
                .joinToString(", ")
                .ifBlank { null }
        }
} catch (e: Exception) {
    null
}
