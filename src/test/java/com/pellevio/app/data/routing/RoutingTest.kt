/*
 * Starts a Python router stub once for the whole class on port 0 and takes the chosen port from
 * the text after the last colon of its first output line. OsrmRoutingProvider, PlaceSearch and
 * RoadMatcher are then pointed at that stub. The tests check a route between two points, a place
 * lookup by a lowercase fragment of its name, and road matching of a straight ten-fix track.
 */
package com.pellevio.app.data.routing

import com.pellevio.app.core.Geo
import com.pellevio.app.domain.GeoPoint
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/** Routing, matching and place search against the stubs/ router, started here on a free port. */
class RoutingTest {
    companion object {
        private lateinit var router: Process
        private lateinit var baseUrl: String

        @BeforeClass @JvmStatic
        fun startRouter() {
            router = ProcessBuilder("python3", "stubs/router/server.py", "--port", "0").start()
            // readLine gives null if the stub exits without printing anything, and error() then
            // fails the setup with that message.
            val ready = router.inputStream.bufferedReader().readLine() ?: error("router stub did not start")
            baseUrl = "http://127.0.0.1:" + ready.substringAfterLast(":")
        }

        @AfterClass @JvmStatic
        fun stopRouter() { router.destroy() }
    }

    @Test
    fun routesBetweenTwoPoints() = runBlocking {
        val from = GeoPoint(12.9781, 77.5695); val to = GeoPoint(12.9784, 77.6386)
        val plan = OsrmRoutingProvider(baseUrl).route(from, to)
        // The route's ends are expected within 5 m of the inputs, and both the reported distance
        // and the length of the point path within 10 m of the straight-line distance.
        assertTrue(Geo.haversineM(plan.points.first(), from) < 5 && Geo.haversineM(plan.points.last(), to) < 5)
        assertEquals(Geo.haversineM(from, to), plan.distanceM, 10.0)
        assertEquals(Geo.haversineM(from, to), Geo.pathLengthM(plan.points), 10.0)
        assertTrue(plan.durationS > 0)
    }

    @Test
    fun findsAPlaceByPartOfItsName() = runBlocking {
        val found = PlaceSearch(baseUrl).search("chinnaswamy")
        assertEquals(listOf("M. Chinnaswamy Stadium"), found.map { it.name })
        assertEquals(12.9788, found[0].point.lat, 1e-4)
        // A query of only spaces is expected to find nothing.
        assertTrue(PlaceSearch(baseUrl).search("  ").isEmpty())
    }

    @Test
    fun matchesAPlausibleTrack() = runBlocking {
        // Ten fixes 5 s apart, each 0.0005° of latitude (about 55.6 m) further north, or about 11
        // m/s, each with accuracy 8.0; one matched point is expected per fix.
        val fixes = (0 until 10).map { RoadMatcher.Fix(it * 5_000L, 12.97 + it * 0.0005, 77.59, 8.0) }
        val path = RoadMatcher(baseUrl).match(fixes)
        assertEquals(fixes.size, path?.size)
    }
}
