/*
 * Lists how often the phone records a location while a journey runs: one interval while moving and a
 * longer one while stopped.
 */
package com.pellevio.app.core

/** Location recording cadence; intervals in seconds. */
enum class LocationCadence(val movingS: Int, val stationaryS: Int) {
    FREQUENT(5, 30),
    BALANCED(10, 60),
    SAVER(30, 180),
    ;

    companion object {
        val DEFAULT = BALANCED
    }
}
