/*
 * Turns a trip's raw GPS fixes into a road-snapped, time-stamped polyline and keeps it on the
 * device as one JSON file per trip. draw splits the fixes into runs by transport mode using
 * MapStages. Road-mode runs go through matchRun, which thins the fixes, matches them in chunks and
 * gives the snapped geometry times with timed. Other runs keep their raw fixes. Stretches are
 * joined without repeating boundary points, and draw returns null unless something actually
 * snapped, so callers only save a result that differs from raw.
 */
package com.pellevio.app.data

import android.content.Context
import com.pellevio.app.core.Geo
import com.pellevio.app.data.local.LocationSampleEntity
import com.pellevio.app.data.local.TripLegEntity
import com.pellevio.app.data.routing.RoadMatcher
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.domain.MapStages
import com.pellevio.app.domain.TransportCatalog
import java.io.File
import kotlin.math.roundToLong
import org.json.JSONArray

/**
 * A persisted, road-snapped ("drawn") version of a trip's path. Road stages are
 * snapped onto the road network via [RoadMatcher]; other stages (and chunks that
 * could not be matched) keep the raw GPS fixes.
 *
 * Stored on-device per trip as a small JSON array of [time, lat, lng] triples.
 */
object DrawnPaths {

    /**
     * Passed to simplify as its tolerance, so fixes that lie within about this distance of the
     * kept line are dropped before matching.
     */
    private const val THIN_M = 12.0                 // thinning tolerance (m) before road-matching
    private fun dir(app: Context) = File(app.filesDir, "drawn")
    private fun file(app: Context, tripId: String) = File(dir(app), "$tripId.json")

    fun exists(app: Context, tripId: String) = file(app, tripId).exists()

    /** Stored drawn polyline (time-aligned), or null when none has been captured,
     *  it has fewer than 2 points, or it could not be read. */
    fun load(app: Context, tripId: String): List<Point>? = runCatching {
        // The return exits load directly. Malformed JSON or a non-numeric element throws inside
        // runCatching and also ends as null.
        val f = file(app, tripId); if (!f.exists()) return null
        val arr = JSONArray(f.readText())
        (0 until arr.length()).map { i ->
            val o = arr.getJSONArray(i); Point(o.getLong(0), o.getDouble(1), o.getDouble(2))
        }.takeIf { it.size >= 2 }
    }.getOrNull()

    fun save(app: Context, tripId: String, points: List<Point>) {
        runCatching {
            dir(app).mkdirs()
            val arr = JSONArray()
            // Coordinates are rounded to six decimals, so 12.34567891 becomes 12.345679, while
            // timestamps stay exact. Any I/O failure is swallowed, so nothing tells the caller
            // that the file was not written.
            points.forEach { arr.put(JSONArray().put(it.tMs).put((it.lat * 1e6).roundToLong() / 1e6).put((it.lng * 1e6).roundToLong() / 1e6)) }
            file(app, tripId).writeText(arr.toString())
        }
    }

    fun delete(app: Context, tripId: String) { runCatching { file(app, tripId).delete() } }

    /** Wrap drawn points as [LocationSampleEntity]s so they feed the same UI/export
     *  code as raw fixes (geometry + relative time are all the map needs). */
    fun asSamples(tripId: String, points: List<Point>): List<LocationSampleEntity> =
        points.map { LocationSampleEntity(0L, tripId, it.tMs, it.lat, it.lng, 0.0, null, null, "DRAWN") }

    /**
     * Build the drawn path from raw fixes + legs. Returns null when there are fewer
     * than 2 fixes or nothing could be snapped (caller keeps showing the raw path).
     * Off-road stages use the raw fixes as they are.
     */
    suspend fun draw(
        samples: List<LocationSampleEntity>, legs: List<TripLegEntity>, matcher: RoadMatcher,
    ): List<Point>? {
        if (samples.size < 2) return null
        val raw = samples.map { GeoPoint(it.lat, it.lng) }
        val stages = MapStages.of(legs.map { it.startedAtMs to it.mode })
        val times = samples.map { it.tMs }
        val runs = MapStages.runs(times, stages, legs.firstOrNull()?.mode)

        var anyMatched = false
        val out = ArrayList<Point>()
        for (run in runs) {
            // run.to is inclusive, hence the +1 on subList's exclusive end.
            val seg = samples.subList(run.from, run.to + 1)
            val matched = if (byRoad(run.mode)) matchRun(seg, matcher) else null
            if (matched != null) anyMatched = true
            val stretch = matched ?: seg.map { Point(it.tMs, it.lat, it.lng) }
            // Every stretch after the first loses its first point, so a fix shared with the
            // previous stretch's end is not repeated.
            if (out.isNotEmpty()) out.addAll(stretch.drop(1)) else out.addAll(stretch)
        }
        // If nothing actually snapped (all runs taken from raw), the drawn
        // path adds nothing over the raw polyline — keep showing raw instead.
        return if (anyMatched) out else null
    }

    /** True for stages best shown by snapping to the road network; all other
     *  modes are drawn from the raw fixes instead. */
    fun byRoad(mode: String): Boolean = when (TransportCatalog.profile(mode).key) {
        "CAR", "BIKE", "BUS", "CAB", "BIKE_TAXI", "AUTO" -> true
        else -> false
    }

    private suspend fun matchRun(seg: List<LocationSampleEntity>, matcher: RoadMatcher): List<Point>? {
        if (seg.size < 2) return null
        // Thin to landmark fixes so the snap payload stays small.
        val thinned = MapStages.simplify(seg.map { GeoPoint(it.lat, it.lng) }, THIN_M)
        val sparse = thinned.map { seg[it] }
        var anyMatched = false
        val out = ArrayList<Point>()
        // Split into overlapping chunks of up to 100 fixes, sharing each boundary fix
        // between neighbours so the result stays one gapless line.
        for (chunk in sparse.windowed(RoadMatcher.MAX_POINTS, step = RoadMatcher.MAX_POINTS - 1, partialWindows = true).filter { it.size >= 2 }) {
            val roadSeg =
                matcher.match(chunk.map { RoadMatcher.Fix(it.tMs, it.lat, it.lng, it.accuracyM) })
            val stretch = if (roadSeg != null) {
                anyMatched = true
                // The snapped geometry carries no times, so times are spread between the chunk's
                // first and last fix.
                timed(roadSeg, chunk.first().tMs, chunk.last().tMs)
            } else {
                chunk.map { Point(it.tMs, it.lat, it.lng) }       // unmatched chunk: keep raw
            }
            // Drops the fix that the previous chunk already ended with, which keeps the chunks one
            // continuous line.
            out.addAll(if (out.isNotEmpty()) stretch.drop(1) else stretch)
        }
        // Only report success when this run actually snapped (but always return the
        // stitched path so an unmatched chunk keeps the run contiguous).
        return if (anyMatched) out else null
    }

    /** Road segment with time interpolated by length along the snapped polyline. */
    internal fun timed(road: List<GeoPoint>, fromMs: Long, toMs: Long): List<Point> {
        // A zero-length road, such as identical points or a single point, gives every point fromMs
        // instead of dividing by zero.
        val total = Geo.pathLengthM(road).takeIf { it > 0.0 }
        if (total == null) return road.map { Point(fromMs, it.lat, it.lng) }
        var acc = 0.0
        return road.mapIndexed { i, g ->
            if (i > 0) acc += Geo.haversineM(road[i - 1], g)
            // Time grows with distance travelled. For points at 0, 30 and 100 m over 1000–2000 ms,
            // the times are 1000, 1300 and 2000.
            Point(fromMs + ((toMs - fromMs) * (acc / total)).toLong(), g.lat, g.lng)
        }
    }

    /** Simplify a *time-aligned* polyline down to at most [maxPoints], doubling the
     *  tolerance as needed, and keep timestamps by mapping the kept indices back. */
    fun thinned(points: List<Point>, toleranceM: Double, maxPoints: Int): List<Point> {
        val g = points.map { it.point }
        var tol = toleranceM; var simp = MapStages.simplify(g, tol)
        // The tolerance doubles each round, for example 10, 20, 40 m, and the whole line is
        // simplified again each time.
        while (simp.size > maxPoints) { tol *= 2; simp = MapStages.simplify(g, tol) }
        // simplify returns indices into g, which line up with points, so each kept vertex keeps
        // its original timestamp.
        return simp.map { points[it] }
    }

    data class Point(val tMs: Long, val lat: Double, val lng: Double) {
        val point: GeoPoint get() = GeoPoint(lat, lng)
    }
}
