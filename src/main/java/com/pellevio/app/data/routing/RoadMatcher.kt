/*
 * Snaps a recorded list of GPS fixes onto roads by sending them to an OSRM match endpoint and
 * keeps the result only if it passes sanity checks. match builds the request URL from the
 * coordinates, timestamps and clamped accuracy radii, then runs the blocking OkHttp call on the IO
 * dispatcher. It joins all returned matchings into one path and passes that path, with the lowest
 * confidence, to plausible. Any failure gives null.
 */
package com.pellevio.app.data.routing

import com.pellevio.app.core.Geo
import com.pellevio.app.domain.GeoPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Post-processes a recorded trip by snapping the raw GPS fixes to the road
 * network (OSRM Map Matching). Any failure or implausible result returns null.
 */
class RoadMatcher(
    private val baseUrl: String = "https://router.project-osrm.org",
    private val client: OkHttpClient = OsrmRoutingProvider.defaultClient(),
) {

    data class Fix(val tMs: Long, val lat: Double, val lng: Double, val accuracyM: Double)

    /** Snapped path, or null when matching is unavailable / not trustworthy. */
    suspend fun match(fixes: List<Fix>): List<GeoPoint>? = withContext(Dispatchers.IO) {
        /**
         * Fewer than 2 or more than MAX_POINTS fixes return null with no network call.
         */
        if (fixes.size < 2 || fixes.size > MAX_POINTS) return@withContext null
        try {
            // Longitude goes first, and Locale.US keeps a decimal point whatever the device locale
            // is.
            val coords = fixes.joinToString(";") { "%.6f,%.6f".format(Locale.US, it.lng, it.lat) }
            // Timestamps are sent as whole seconds, so fixes within the same second send equal
            // values.
            val timestamps = fixes.joinToString(";") { (it.tMs / 1000).toString() }
            // Accuracy is clamped to 10..50 m and rounded, so 4.2 m sends 10 and 73 m sends 50.
            val radiuses = fixes.joinToString(";") {
                "%.0f".format(Locale.US, it.accuracyM.coerceIn(MIN_RADIUS_M, MAX_RADIUS_M))
            }
            val request = Request.Builder()
                .url(
                    "$baseUrl/match/v1/driving/$coords" +
                        "?overview=full&geometries=polyline&steps=false&gaps=ignore&tidy=true" +
                        "&timestamps=$timestamps&radiuses=$radiuses",
                )
                .header("User-Agent", "PelleVio/1.0 (Android)")
                .get()
                .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                val body = response.body?.string() ?: return@withContext null
                val json = JSONObject(body)
                if (json.optString("code") != "Ok") return@withContext null
                val matchings: JSONArray = json.optJSONArray("matchings") ?: return@withContext null
                if (matchings.length() == 0) return@withContext null

                val path = mutableListOf<GeoPoint>()
                var minConfidence = 1.0
                for (i in 0 until matchings.length()) {
                    val matching = matchings.getJSONObject(i)
                    // The weakest matching sets the confidence for the whole path, and a missing
                    // value counts as 0.0, which always fails MIN_CONFIDENCE.
                    minConfidence = minOf(minConfidence, matching.optDouble("confidence", 0.0))
                    val part = Geo.decodePolyline(matching.optString("geometry"))
                    // Skip the first vertex of later matchings so the joint isn't duplicated.
                    path += if (path.isEmpty()) part else part.drop(1)
                }
                plausible(fixes, path, minConfidence)
            }
        } catch (_: Exception) {
            // Network, parsing and format exceptions all end here as null instead of propagating.
            null
        }
    }

    /**
     * Sanity bounds on the matched path: enough confidence, a length close to
     * the raw track, and ends near the first and last fixes.
     */
    internal fun plausible(fixes: List<Fix>, path: List<GeoPoint>, confidence: Double): List<GeoPoint>? {
        if (path.size < 2 || confidence < MIN_CONFIDENCE) return null
        val rawLen = Geo.pathLengthM(fixes.map { GeoPoint(it.lat, it.lng) })
        val snappedLen = Geo.pathLengthM(path)
        // For a raw length of 1000 m, a snapped path over 1450 m is rejected, and the extra 100 m
        // gives short trips more room.
        if (snappedLen > rawLen * MAX_STRETCH + 100) return null
        // For a raw length of 1000 m, a snapped path under 700 m is rejected.
        if (snappedLen < rawLen * MIN_STRETCH) return null
        val start = Geo.haversineM(path.first(), GeoPoint(fixes.first().lat, fixes.first().lng))
        val end = Geo.haversineM(path.last(), GeoPoint(fixes.last().lat, fixes.last().lng))
        // Both ends of the path must lie within 120 m of the first and last raw fixes.
        if (start > END_SLACK_M || end > END_SLACK_M) return null
        return path
    }

    companion object {
        const val MAX_POINTS = 100
        const val MIN_RADIUS_M = 10.0
        const val MAX_RADIUS_M = 50.0
        const val MIN_CONFIDENCE = 0.15
        const val MAX_STRETCH = 1.35
        const val MIN_STRETCH = 0.7
        const val END_SLACK_M = 120.0
    }
}
