/*
 * A place the create screen offers before anything is typed: a named end of a recent journey.
 */
package com.pellevio.app.ui

import com.pellevio.app.domain.GeoPoint

/** A suggested place: its name and where it is. */
data class PlaceSuggestion(val name: String, val point: GeoPoint)
