/*
 * The RoutingProvider that asks an OSRM route endpoint for the road route between two points and
 * decodes its polyline, distance and duration into a RoutePlan. It also builds the OkHttp client
 * that the routing classes share.
 */
package com.pellevio.app.data.routing

import com.pellevio.app.core.Geo
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.domain.RoutePlan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Road routing through OSRM's `/route/v1/driving` service. Failures (network, HTTP status, a
 * code other than "Ok", no route) throw; callers wrap the call.
 */
class OsrmRoutingProvider(
    private val baseUrl: String = "https://router.project-osrm.org",
    private val client: OkHttpClient = defaultClient(),
) : RoutingProvider {

    override suspend fun route(origin: GeoPoint, destination: GeoPoint): RoutePlan = withContext(Dispatchers.IO) {
        // Longitude goes first, and Locale.US keeps a decimal point whatever the device locale is.
        val coords = listOf(origin, destination).joinToString(";") { "%.6f,%.6f".format(Locale.US, it.lng, it.lat) }
        val request = Request.Builder()
            .url("$baseUrl/route/v1/driving/$coords?overview=full&geometries=polyline&steps=false")
            .header("User-Agent", "PelleVio/1.0 (Android)")
            .get()
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("routing failed: HTTP ${response.code}")
            val json = JSONObject(response.body?.string() ?: throw IOException("routing failed: no body"))
            if (json.optString("code") != "Ok") throw IOException("routing failed: ${json.optString("code")}")
            val route = json.getJSONArray("routes").getJSONObject(0)
            RoutePlan(
                points = Geo.decodePolyline(route.getString("geometry")),
                distanceM = route.getDouble("distance"),
                durationS = route.getDouble("duration").toLong(),
            )
        }
    }

    companion object {
        /** The client the routing classes use: short connect, longer read for big matches. */
        fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .build()
    }
}
