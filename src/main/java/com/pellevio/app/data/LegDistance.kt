/*
 * The distance covered on one leg: the length of the path through the fixes taken while it ran.
 */
package com.pellevio.app.data

import com.pellevio.app.core.Geo
import com.pellevio.app.data.local.LocationSampleEntity
import com.pellevio.app.data.local.TripLegEntity
import com.pellevio.app.domain.GeoPoint

/** Metres along the fixes from the leg's start to its end (or the newest fix while it runs). */
fun legDistanceM(samples: List<LocationSampleEntity>, leg: TripLegEntity): Double {
    val from = leg.startedAtMs ?: return 0.0
    val to = leg.completedAtMs ?: Long.MAX_VALUE
    return Geo.pathLengthM(samples.filter { it.tMs in from..to }.map { GeoPoint(it.lat, it.lng) })
}
