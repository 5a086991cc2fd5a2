package com.pellevio.app.domain

/** A latitude/longitude coordinate. */
data class GeoPoint(val lat: Double, val lng: Double)
