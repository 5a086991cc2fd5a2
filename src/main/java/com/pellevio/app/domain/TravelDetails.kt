/*
 * The travel details asked for each mode (fuel, vehicle number, train or flight number, line ...),
 * whether a leg's details are complete, and a one-line summary of them. Values are a flat map keyed
 * by DetailField.key; "operator" holds a metro or water leg's line (see LegDetails.lineOf).
 */
package com.pellevio.app.domain

/** Travel detail fields per mode. */
object TravelDetails {

    private fun plate(market: Market) = DetailField("vehicleNumber", "Vehicle number", uppercase = true,
        hint = if (market.legal == LegalRegime.INDIA_DPDP) "As on the number plate, e.g. KA01AB1234" else null)

    /** The fields for a mode in a market, in form order; none for walking and cycling. */
    fun fieldsFor(type: String?, market: Market): List<DetailField> = when (TransportCatalog.profile(type).key) {
        TransportCatalog.CAR.key, TransportCatalog.BIKE.key -> listOf(
            DetailField("fuelType", "Fuel", listOf("Petrol", "Diesel", "CNG", "Electric", "Other"), required = true),
            plate(market),
        )
        TransportCatalog.CAB.key, TransportCatalog.AUTO.key, TransportCatalog.BIKE_TAXI.key -> listOf(plate(market))
        TransportCatalog.BUS.key -> listOf(DetailField("route", "Route number", alphanumeric = true), plate(market))
        TransportCatalog.METRO.key -> listOf(DetailField("operator", "Line", hint = "The line you board, e.g. Blue Line"))
        TransportCatalog.FERRY.key, TransportCatalog.SHIP.key -> listOf(DetailField("operator", "Operator or route"))
        TransportCatalog.TRAIN.key -> listOf(
            DetailField("trainNumber", "Train number", required = true, digitsOnly = true),
            DetailField("coach", "Coach", alphanumeric = true),
            DetailField("seat", "Seat or berth", alphanumeric = true),
        )
        TransportCatalog.FLIGHT.key -> listOf(
            DetailField("flightNumber", "Flight number", required = true, alphanumeric = true),
            DetailField("seat", "Seat", alphanumeric = true),
        )
        else -> emptyList()
    }

    /** True when every required field of the mode has a non-blank value. */
    fun isComplete(mode: String?, details: Map<String, String>): Boolean =
        fieldsFor(mode, Markets.GENERIC).filter { it.required }.all { !details[it.key].isNullOrBlank() }

    /** "Petrol · Vehicle number KA01AB1234": set values in form order, choices without their label. */
    fun summary(mode: String?, values: Map<String, String>): String =
        fieldsFor(mode, Markets.GENERIC).mapNotNull { f ->
            values[f.key]?.trim()?.takeIf { it.isNotEmpty() }?.let { if (f.isChoice) it else "${f.label} $it" }
        }.joinToString(" · ")
}
