/*
 * Holds an immutable trip leg being edited; profile, fuel type and readiness are computed from
 * mode and details on each read, so every copy stays consistent.
 */
package com.pellevio.app.ui

import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.domain.TransportCatalog
import com.pellevio.app.domain.TransportProfile
import com.pellevio.app.domain.TravelDetails

/** An editable, in-progress trip leg. */
data class LegDraft(
    val mode: String = "CAR",
    val fromText: String = "",
    val from: GeoPoint? = null,
    val toText: String = "",
    val to: GeoPoint? = null,
    val boardingPoint: String = "",
    /** Transport details keyed by field name, e.g. fuelType. */
    val details: Map<String, String> = emptyMap(),
) {
    /**
     * Looked up from the catalog on each access, so changing mode through copy updates it.
     */
    val profile: TransportProfile get() = TransportCatalog.profile(mode)
    val fuelType: String? get() = details["fuelType"]

    /** True when the transport details required for this mode are complete. */
    val ready: Boolean get() = TravelDetails.isComplete(mode, details)
}
