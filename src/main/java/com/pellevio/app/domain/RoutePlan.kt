/*
 * A road route between two points as a routing provider returns it.
 */
package com.pellevio.app.domain

/** The route's shape, its length and its driving time. */
data class RoutePlan(val points: List<GeoPoint>, val distanceM: Double, val durationS: Long)
