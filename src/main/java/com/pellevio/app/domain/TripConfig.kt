/*
 * Location sampling settings for a trip: how often fixes are taken, how far apart they must be and
 * how inaccurate a fix may be before it is dropped. forMode (Config.kt) tunes them per mode.
 */
package com.pellevio.app.domain

/** Sampling settings; intervals in seconds, distances in metres. */
data class TripConfig(
    val minIntervalSec: Double = 5.0,
    val maxIntervalSec: Double = 60.0,
    val minDistanceM: Double = 10.0,
    val maxAccuracyM: Double = 100.0,
)
