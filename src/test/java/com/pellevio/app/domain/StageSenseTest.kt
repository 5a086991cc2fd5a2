/*
 * Defines Track, which places points a given number of metres north and east of a fixed spot and
 * lays fixes 30 s apart. ChangesTest and JourneyRulesTest use Track as well. With Track, the tests
 * check StageSense in four ways: splitting fixes into still, walking and riding episodes, spotting
 * a cab leg that was walked, finding waits at the start of a leg, and finding a metro line change
 * where two lines share a station.
 */
package com.pellevio.app.domain

import com.pellevio.app.domain.StageSense.Fix
import com.pellevio.app.domain.StageSense.Pace
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.math.cos

/** Points metres north (and east) of a spot; fixes every 30 s. */
internal object Track {
    private const val LAT = 12.97
    private const val LNG = 77.59
    /**
     * 111195 m is taken as one degree of latitude, and east is divided further by cos(latitude)
     * because degrees of longitude shrink away from the equator; 1000 m north adds about 0.009°.
     */
    fun at(north: Double, east: Double = 0.0) =
        GeoPoint(LAT + north / 111_195.0, LNG + east / (111_195.0 * cos(Math.toRadians(LAT))))
    /** [n] fixes from [t0S] every 30 s, starting [stepM] past [fromM] and moving [stepM] each. */
    fun line(t0S: Int, fromM: Double, n: Int, stepM: Double): List<Fix> = (1..n).map {
        val p = at(fromM + it * stepM); Fix((t0S + it * 30) * 1000L, p.lat, p.lng)
    }
    fun still(t0S: Int, atM: Double, n: Int) = line(t0S, atM, n, 0.0)
}

class StageSenseTest {
    private val none = TransitNetwork(emptyList(), emptyList())

    @Test
    fun episodesTellStillWalkingAndRiding() {
        // The fixes run still at 0–180 s, walking at 210–540 s (41.7 m per 30 s, about 1.4 m/s,
        // ending near 500 m), still at 570–750 s, and riding at 780–1050 s at 250 m per 30 s. They
        // are shuffled so the result cannot depend on input order.
        val fixes = Track.still(-30, 0.0, 7) + Track.line(180, 0.0, 12, 41.7) +
            Track.still(540, 500.0, 7) + Track.line(750, 500.0, 10, 250.0)
        assertEquals(listOf(Pace.STILL, Pace.WALKING, Pace.STILL, Pace.RIDING),
            StageSense.episodes(fixes.shuffled()).map { it.pace })
    }

    @Test
    fun aCabLegWalkedIsSplitWithItsWait() {
        // The phone stands still at 0–240 s, the 4 min wait, then moves 37.5 m every 30 s (1.25
        // m/s) from 270 s to 720 s, 600 m in all.
        val fixes = Track.still(-30, 0.0, 9) + Track.line(240, 0.0, 16, 37.5)
        val leg = StageSense.Leg(0, "CAB", "Home", Track.at(0.0), "Office", Track.at(3000.0), 0L, null)
        val split = StageSense.splits(listOf(leg), fixes, none, "CAB").single()
        assertEquals(StageSense.Reason.WALKED_INSTEAD to "WALK", split.reason to split.mode)
        assertEquals("The cab stage was walked (noticed from the movement)", StageSense.splitText(split, "CAB"))
        val wait = split.wait!!
        assertEquals("Waited 4 min at Home for a cab, then walked", StageSense.waitText(wait))
        assertEquals(listOf(wait), StageSense.waits(listOf(leg), fixes, listOf(split)))
    }

    @Test
    fun standingAtTheStartOfABusLegIsAWait() {
        // The phone stands for 13 fixes at 0–360 s, 6 min, and the leg is recorded as starting at
        // 360 s, when riding begins.
        val fixes = Track.still(-30, 0.0, 13) + Track.line(360, 0.0, 10, 250.0)
        val leg = StageSense.Leg(0, "BUS", "Stop", Track.at(0.0), "Town", Track.at(2500.0), 360_000L, null)
        val waits = StageSense.waits(listOf(leg), fixes)
        assertEquals(listOf("Waited 6 min at Stop for the bus"), waits.map(StageSense::waitText))
        // A walk leg waits for nothing.
        assertEquals(emptyList<StageSense.Wait>(), StageSense.waits(listOf(leg.copy(mode = "WALK")), fixes))
    }

    @Test
    fun aMetroLegChangesLineWhereTheLinesMeet() {
        // Each row is tab-separated in the order the header line gives: kind, line, station, lat,
        // lng.
        fun row(line: String, name: String, p: GeoPoint) = "METRO\t$line\t$name\t${p.lat}\t${p.lng}"
        val net = TransitNetwork.parse(listOf(
            "# kind line station lat lng",
            row("Blue", "South", Track.at(0.0)), row("Blue", "Central", Track.at(1000.0)),
            row("Blue", "North", Track.at(2000.0)),
            row("Green", "Central", Track.at(1000.0)), row("Green", "East", Track.at(1000.0, 1000.0)),
        ).joinToString("\n"))
        // Leg 2 runs from 0 to 900 s, from South to East.
        val leg = StageSense.Leg(2, "METRO", "South", Track.at(0.0), "East", Track.at(1000.0, 1000.0), 0L, 900_000L)
        // The fixes are at South at 30 s and 60 s, at Central at 300–360 s, and at East at 830–890
        // s, with the longitude swapped to East's. The change is expected at 300 000 ms, the first
        // fix at Central.
        val fixes = Track.still(0, 0.0, 2) + Track.still(270, 1000.0, 3) +
            Track.line(800, 1000.0, 3, 0.0).map { it.copy(lng = Track.at(0.0, 1000.0).lng) }
        val change = StageSense.lineChanges(leg, fixes, net).single()
        assertEquals(listOf<Any>(2, 300_000L, "Central", "Blue", "Green"),
            listOf(change.legIndex, change.atMs, change.placeName, change.fromLine, change.toLine))
    }
}
