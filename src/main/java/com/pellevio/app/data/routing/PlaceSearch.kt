/*
 * Typed place search for the create screen: asks the router's `/search` endpoint for places that
 * match the query and turns its JSON list into Places.
 */
package com.pellevio.app.data.routing

import com.pellevio.app.core.Geo
import com.pellevio.app.domain.GeoPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

/**
 * Looks places up by name at `$baseUrl/search?q=…[&lat=&lng=]`. A blank query or any failure gives
 * an empty list.
 */
class PlaceSearch(
    private val baseUrl: String,
    private val client: OkHttpClient = OsrmRoutingProvider.defaultClient(),
) {

    /** A place found: its name, where it is, and a line that describes it. */
    data class Place(val name: String, val point: GeoPoint, val detail: String = "")

    /** Places matching [query], nearest [near] first when it is given. */
    suspend fun search(query: String, near: GeoPoint? = null): List<Place> = withContext(Dispatchers.IO) {
        if (query.isBlank()) return@withContext emptyList()
        try {
            val url = "$baseUrl/search".toHttpUrl().newBuilder().addQueryParameter("q", query.trim()).apply {
                near?.let { addQueryParameter("lat", it.lat.toString()); addQueryParameter("lng", it.lng.toString()) }
            }.build()
            val request = Request.Builder().url(url).header("User-Agent", "PelleVio/1.0 (Android)").get().build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext emptyList()
                val list = JSONArray(response.body?.string() ?: return@withContext emptyList())
                val places = (0 until list.length()).map { i ->
                    val o = list.getJSONObject(i)
                    Place(o.getString("name"), GeoPoint(o.getDouble("lat"), o.getDouble("lng")), o.optString("detail"))
                }
                if (near == null) places else places.sortedBy { Geo.haversineM(near, it.point) }
            }
        } catch (_: Exception) {
            emptyList()
        }
    }
}
