/*
 * Checks five small rule sets by calling each directly with hand-built inputs: when to suggest
 * planning a halt, when recent pace contradicts the chosen mode, and how a tracking silence is
 * classified and escalated. It also covers how map runs follow leg start times and how track
 * points are thinned, and how StageRepair folds and retells legs.
 */
package com.pellevio.app.domain

import com.pellevio.app.domain.WellbeingCoach.Role
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class JourneyRulesTest {
    private val hour = 3_600_000L
    private val min = 60_000L

    @Test
    fun haltPlanningIsSuggestedToDriversOfLongOrOvernightDrives() {
        // suggest fixes the two flags to false and the other time to 0, and turns hours left into
        // milliseconds.
        fun suggest(role: Role = Role.DRIVER, mode: String = "CAR", halt: String? = null, leftH: Long, etaHour: Int) =
            HaltPlanning.shouldSuggest(role, mode, halt, false, false, 0L, leftH * hour, etaHour)
        // A 4 h drive arriving at 2 o'clock and an 11 h drive arriving at 18 both get the
        // suggestion. A 6 h drive arriving at 18 and a 2 h drive arriving at 2 do not.
        assertTrue(suggest(leftH = 4, etaHour = 2))
        assertFalse(suggest(leftH = 6, etaHour = 18))
        assertTrue(suggest(leftH = 11, etaHour = 18))
        assertFalse(suggest(leftH = 2, etaHour = 2))
        // A passenger, a bus, or a drive that already has a halt set gets no suggestion, even for
        // an 11 h overnight drive.
        assertFalse(suggest(role = Role.PASSENGER, leftH = 11, etaHour = 2))
        assertFalse(suggest(mode = "BUS", leftH = 11, etaHour = 2))
        assertFalse(suggest(halt = "Pune", leftH = 11, etaHour = 2))
    }

    @Test
    fun modeHintFollowsTheRecentPace() {
        // The fixes are 30 s apart, at 30 to 300 s: 40 m per fix is about 1.3 m/s, and 250 m per
        // fix is about 8.3 m/s.
        fun fixes(stepM: Double) = Track.line(0, 0.0, 10, stepM).map { ModeSense.Fix(it.tMs, it.lat, it.lng, null) }
        // now is 300 s, the time of the last fix.
        val now = 5 * min
        assertEquals(ModeSense.Hint.ON_FOOT, ModeSense.hint("CAB", fixes(40.0), now))
        assertEquals(ModeSense.Hint.RIDING, ModeSense.hint("WALK", fixes(250.0), now))
        assertNull(ModeSense.hint("CAB", fixes(250.0), now))
        assertNull(ModeSense.hint("METRO", fixes(40.0), now))
        // Ten minutes past the last fix, the same walking pace gives no hint.
        assertNull(ModeSense.hint("CAB", fixes(40.0), now + 10 * min))
    }

    @Test
    fun darknessNamesTheCauseAndEscalatesWithTime() {
        // now is 10 h, and the phone was last seen gapMin minutes before that.
        fun assess(gapMin: Long, battery: Int? = 60, sim: Long? = null, flight: Boolean = false) =
            Darkness.assess(Darkness.Inputs(10 * hour, 10 * hour - gapMin * min, battery, simChangedAt = sim, inFlightWindow = flight))
        // At time zero with nothing last seen, the state is not dark.
        assertFalse(Darkness.assess(Darkness.Inputs(0, null, null)).dark)
        assertFalse(assess(5).dark)
        // A 15 min silence is SIGNAL_LOST at step 1 and not concerning; 40 min turns concerning at
        // step 2, and 150 min reaches step 3.
        assertEquals(listOf<Any>(DarkReason.SIGNAL_LOST, false, 1), assess(15).let { listOf(it.reason, it.concerning, it.escalationStep) })
        assertEquals(listOf<Any>(DarkReason.SIGNAL_LOST, true, 2), assess(40).let { listOf(it.reason, it.concerning, it.escalationStep) })
        assertEquals(3, assess(150).escalationStep)
        // Battery 3 turns the same 15 min gap into BATTERY_DIED.
        assertEquals(DarkReason.BATTERY_DIED, assess(15, battery = 3).reason)
        // A SIM change at 9 h, an hour before now, makes the gap SIM_SWAPPED and concerning.
        assertTrue(assess(15, sim = 9 * hour).let { it.reason == DarkReason.SIM_SWAPPED && it.concerning })
        // Inside a flight window an hour's gap is dark but neither silent nor concerning.
        assertTrue(assess(60, flight = true).let { it.dark && !it.silent && !it.concerning })
    }

    @Test
    fun mapRunsFollowTheLegsStartTimes() {
        // The first stage has no start, and the runs are taken over sample times 0 to 50 with BUS
        // as the fallback mode.
        val stages = MapStages.of(listOf(null to "WALK", 25L to "CAB", 5L to "WALK"))
        assertEquals(listOf(MapStages.Run(0, 1, "BUS"), MapStages.Run(1, 3, "WALK"), MapStages.Run(3, 5, "CAB")),
            MapStages.runs(listOf(0L, 10, 20, 30, 40, 50), stages, "BUS"))
        val bend = listOf(Track.at(0.0), Track.at(500.0, 2.0), Track.at(1000.0), Track.at(1000.0, 800.0))
        // With a 10 m tolerance, the point only 2 m off the line from point 0 to point 2 is
        // dropped, and the 800 m corner is kept.
        assertEquals(listOf(0, 2, 3), MapStages.simplify(bend, 10.0))
    }

    /**
     * A plain local leg type, because StageRepair reads every field through the lambdas passed to
     * it.
     */
    private data class Leg(val mode: String, val from: String, val to: String, val start: Long?, val end: Long?, val m: Double)

    @Test
    fun stagesFoldByModeAndDropWhatNeverMoved() {
        /**
         * The first two CAR legs meet in time (10, then 11) and fold into one; the third starts an
         * hour later and stays separate.
         */
        val legs = listOf(Leg("CAR", "A", "B", 0, 10, 5000.0), Leg("CAR", "B", "C", 11, 20, 4000.0),
            Leg("CAR", "C", "D", 20 + hour, 30 + hour, 3000.0))
        /**
         * The merge keeps b's end and destination and takes a's origin and start.
         */
        val folded = StageRepair.folded(legs, { it.mode }, { it.start }, { it.end }) { a, b -> b.copy(from = a.from, start = a.start) }
        assertEquals(listOf("A-C@0", "C-D@${20 + hour}"), folded.map { "${it.from}-${it.to}@${it.start}" })
        fun tell(list: List<Leg>) = StageRepair.told(list, { it.mode }, { it.m }, { it.from }, { it.to }) { l, n -> l.copy(from = n) }
            .map { "${it.mode} ${it.from}-${it.to}" }
        /**
         * The trip has a 20 m walk, a 0 m metro and an open-ended bus.
         */
        val trip = listOf(Leg("CAB", "A", "B", 0, 1, 4000.0), Leg("WALK", "B", "C", 1, 2, 20.0),
            Leg("METRO", "C", "D", 2, 3, 0.0), Leg("BUS", "D", "E", 3, null, 900.0))
        /**
         * The walk is expected to vanish, with the metro taking the walk's origin B.
         */
        assertEquals(listOf("CAB A-B", "METRO B-D", "BUS D-E"), tell(trip))
        /**
         * With only the walk and a 0 m bus from C, both are expected to stay.
         */
        assertEquals(listOf("WALK B-C", "BUS C-E"), tell(listOf(trip[1], trip[3].copy(from = "C", m = 0.0))))
    }
}
