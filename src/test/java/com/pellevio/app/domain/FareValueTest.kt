/*
 * Checks FareValue on three rides and fares keyed by mode: the walk, which has no fare, drops out,
 * and the cab and metro are compared by share of fare, share of distance and cost per minute.
 */
package com.pellevio.app.domain

import org.junit.Assert.assertEquals
import org.junit.Test

class FareValueTest {
    @Test
    fun faresAreWeighedAgainstDistanceAndTime() {
        // The cast fixes the Triple's distance type as Double?, so all three rides share one
        // nullable type.
        val rides = listOf(Triple("CAB", 2000.0 as Double?, 600_000L), Triple("METRO", 10_000.0, 1_200_000L),
            Triple("WALK", 500.0, 300_000L))
        val values = FareValue.values(rides, mapOf("CAB_FARE" to 200.0, "METRO_FARE" to 40.0))
        assertEquals(listOf("CAB", "METRO"), values.map { it.mode })
        assertEquals("The cab was 83% of the fare for 16% of the distance.", FareValue.insight(values))
        // Worked figures: the cab paid 200 of 240 (83%) for 2000 of 12500 m (16%), which is 100/km
        // against 40/10 km = 4/km by metro. All 12.5 km by cab at 100/km is 1250, which is 1010
        // more than 240. The cab's pace of 2 km in 10 min gives 62.5, about 63 min. Per minute,
        // the cab cost 200/10 = 20 and the metro 40/20 = 2.
        val lines = FareValue.lines(values, 12_500.0, 2_400_000L, 240.0, { "%.0f".format(it) },
            { c, m -> "%.0f/km".format(c / m * 1000) })
        assertEquals(listOf(
            "The cab took 83% of the fare for 16% of the distance: 100/km, against 4/km by metro.",
            "All the way by cab at that rate: about 1250 and about 63 min at its pace, against 40 min door to door. " +
                "This journey cost 240, 1010 less.",
            "A minute riding cost 20 by cab, 2 by metro.",
        ), lines)
    }
}
