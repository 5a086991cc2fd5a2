/*
 * Great-circle distances between points, the length of a path, and decoding of the encoded
 * polylines (precision 5) that OSRM returns.
 */
package com.pellevio.app.core

import com.pellevio.app.domain.GeoPoint
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** Geometry on the earth's surface. */
object Geo {
    private const val EARTH_M = 6_371_008.8

    /** Great-circle distance in metres. */
    fun haversineM(a: GeoPoint, b: GeoPoint): Double {
        val dLat = Math.toRadians(b.lat - a.lat)
        val dLng = Math.toRadians(b.lng - a.lng)
        val h = sin(dLat / 2).let { it * it } +
            cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(dLng / 2).let { it * it }
        return 2 * EARTH_M * asin(sqrt(h.coerceIn(0.0, 1.0)))
    }

    /** Sum of the distances between consecutive points; 0 for fewer than two. */
    fun pathLengthM(points: List<GeoPoint>): Double =
        points.zipWithNext().sumOf { (a, b) -> haversineM(a, b) }

    /** Metres from [p] to the segment [a]..[b], on a flat projection around [p]. */
    internal fun segmentM(p: GeoPoint, a: GeoPoint, b: GeoPoint): Double {
        val k = cos(Math.toRadians(p.lat))
        val ax = (a.lng - p.lng) * k; val ay = a.lat - p.lat
        val dx = (b.lng - a.lng) * k; val dy = b.lat - a.lat
        val len = dx * dx + dy * dy
        val t = if (len == 0.0) 0.0 else (-(ax * dx + ay * dy) / len).coerceIn(0.0, 1.0)
        return haversineM(p, GeoPoint(p.lat + ay + t * dy, p.lng + (ax + t * dx) / k))
    }

    /** Decodes an encoded polyline of precision 5; a truncated tail is dropped. */
    fun decodePolyline(encoded: String): List<GeoPoint> {
        val out = ArrayList<GeoPoint>()
        var i = 0; var lat = 0; var lng = 0
        // Reads one zig-zag encoded delta, or null when the string ends mid-value.
        fun next(): Int? {
            var shift = 0; var result = 0
            while (i < encoded.length) {
                val b = encoded[i++].code - 63
                result = result or ((b and 0x1f) shl shift)
                shift += 5
                if (b < 0x20) return if (result and 1 != 0) (result shr 1).inv() else result shr 1
            }
            return null
        }
        while (i < encoded.length) {
            lat += next() ?: break
            lng += next() ?: break
            out.add(GeoPoint(lat / 1e5, lng / 1e5))
        }
        return out
    }
}
