/*
 * Lists the unit systems for distances and speeds.
 */
package com.pellevio.app.domain

/** User preference for distance and speed units. */
enum class UnitPreference {
    METRIC, IMPERIAL;

    companion object {
        val DEFAULT = METRIC
    }
}
