/*
 * Checks that Geo.decodePolyline turns a precision-five polyline into the expected points and
 * drops a truncated tail. It also checks that path length equals the sum of haversine legs, and
 * that one degree of latitude at the equator measures about 111.2 km.
 */
package com.pellevio.app.core

import com.pellevio.app.domain.GeoPoint
import org.junit.Assert.assertEquals
import org.junit.Test

class GeoTest {
    @Test
    fun decodesAPrecisionFivePolylineAndMeasuresIt() {
        // Encoded by hand from the three points below.
        val path = Geo.decodePolyline("oodnA_erxM_Xn}@n`Bo_B")
        val want = listOf(GeoPoint(12.9716, 77.59456), GeoPoint(12.9756, 77.58456), GeoPoint(12.96, 77.6))
        assertEquals(want.size, path.size)
        want.zip(path).forEach { (w, p) -> assertEquals(w.lat, p.lat, 1e-9); assertEquals(w.lng, p.lng, 1e-9) }
        // A cut-off tail is dropped, not misread.
        assertEquals(path.take(2), Geo.decodePolyline("oodnA_erxM_Xn}@n`B"))
        // The path length must equal the two haversine legs added together, within a micrometre.
        assertEquals(Geo.haversineM(want[0], want[1]) + Geo.haversineM(want[1], want[2]), Geo.pathLengthM(path), 1e-6)
        assertEquals(111_195.0, Geo.haversineM(GeoPoint(0.0, 0.0), GeoPoint(1.0, 0.0)), 1.0)
    }
}
