/*
 * Checks Changes, which turns stages and waits into alternating Step and Ride parts, describes
 * each change in words, totals the change time and flags mis-taps. The stages are listed metro
 * first, out of time order, yet the expected parts come out in time order.
 */
package com.pellevio.app.domain

import com.pellevio.app.domain.Changes.Part
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChangesTest {
    private val min = 60_000L
    private val stages = listOf(
        Changes.Stage("METRO", "Central", "Park", 25 * min, 50 * min),
        Changes.Stage("CAB", "Home", "Central", 0, 20 * min),
    )

    @Test
    fun partsLayOutRidesWithTheChangesBetweenThem() {
        // Worked case: the cab runs 0 to 20 min, the wait 21 to 25 and the metro 25 to 50. The
        // expected steps are 0–1, 20–26 and 49–50, so changeMs is 1 + 6 + 1 = 8 min.
        val parts = Changes.parts(stages, listOf(Changes.Wait(21 * min, 25 * min)), completed = true)
        assertEquals(listOf("Step 0-1", "Ride 1-20", "Step 20-26", "Ride 26-49", "Step 49-50"),
            parts.map { "${it.javaClass.simpleName} ${it.fromMs / min}-${it.toMs / min}" })
        assertEquals(listOf("Out of Home, to the cab", "Off the cab, onto the metro after a wait",
            "Off the metro and into Park"), parts.filterIsInstance<Part.Step>().map { Changes.text(it.change) })
        assertEquals(8 * min, Changes.changeMs(parts))
        // While the day is open the last ride runs to its end and nothing closes it.
        val open = Changes.parts(stages, emptyList(), completed = false)
        assertEquals(Part.Ride::class, open.last()::class)
        assertEquals(50 * min, open.last().toMs)
    }

    @Test
    fun misTapIsAShortStageThatBarelyMovedOrStartedOnTheNextLine() {
        val home = Track.at(0.0)
        val net = TransitNetwork(listOf(TransitNetwork.Station("Central", home, TransitNetwork.Kind.METRO)), emptyList())
        // A 100 m bus stage over 30 s counts as a mis-tap, but the same stage over 2 min does not.
        // A 1 km metro stage over 30 s counts only with a network that has a metro station at the
        // start, and the same inputs for a cab do not count.
        assertTrue(Changes.misTap(home, Track.at(100.0), 0, 30_000, "BUS", null))
        assertFalse(Changes.misTap(home, Track.at(100.0), 0, 2 * min, "BUS", null))
        assertTrue(Changes.misTap(home, Track.at(1000.0), 0, 30_000, "METRO", net))
        assertFalse(Changes.misTap(home, Track.at(1000.0), 0, 30_000, "METRO", TransitNetwork(emptyList(), emptyList())))
        assertFalse(Changes.misTap(home, Track.at(1000.0), 0, 30_000, "CAB", net))
    }
}
