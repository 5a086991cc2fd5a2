/*
 * Tests the live journey screen, opened from home's "On your journey" card, with fixes fed into
 * TripManager as the tracking service would feed them. open() starts a trip by the given mode,
 * launches MainActivity, taps the card and runs the test body with the trip id while the activity
 * is up. tap() and shows() wait up to five seconds for a node whose text contains the string, so
 * they accept text built around it. Assertions then read legs and state rows back from the trip
 * DAO.
 */
package com.pellevio.app.ui.screens

import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pellevio.app.PelleVioApp
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DriverScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<PelleVioApp>()
    private val dao get() = app.graph.db.tripDao()
    private val home = GeoPoint(12.9716, 77.5946)
    private val office = GeoPoint(12.9352, 77.6245)

    /** Starts a journey by [mode] and opens it from home's "On your journey" card. */
    private fun open(mode: String, body: (String) -> Unit) {
        // Skips the welcome screen so that the launch lands on home, where the journey card is.
        Onboarding.markWelcomeSeen(app)
        val tripId = runBlocking { app.graph.tripManager.start("Home", home, "Office", office, mode, emptyMap()) }
        // The scenario closes when the body returns, so the body must finish all its checks
        // inside.
        ActivityScenario.launch(MainActivity::class.java).use {
            tap("On your journey")
            body(tripId)
        }
    }

    private fun tap(text: String) {
        shows(text)
        // Scrolls first because the target may sit below the visible part of a scrolling screen.
        rule.onNodeWithText(text, substring = true).performScrollTo().performClick()
    }

    private fun shows(text: String) = rule.waitUntil(5_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun fixesFillTheTimelineAndAModeSwitchAddsAStageUntilArrival() = open("METRO") { tripId ->
        val t0 = System.currentTimeMillis()
        // Off the main thread, as the tracking service does, while the screen's own calls run on it.
        fun fix(i: Int, at: GeoPoint) = CoroutineScope(Dispatchers.IO).launch {
            // The .let after the launch waits for each fix's job to finish, idling compose on
            // every poll, so fixes are handled one at a time and in order.
            app.graph.tripManager.onTick(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = at.lat; longitude = at.lng; accuracy = 8f; time = t0 + i * 60_000L
            })
        }.let { job -> rule.waitUntil(10_000) { rule.waitForIdle(); job.isCompleted } }
        // Six fixes one minute apart, each 0.001 degree of latitude further south of home.
        repeat(6) { i -> fix(i, GeoPoint(home.lat - i * 0.001, home.lng)) }
        tap("Walk")
        shows("Stages")
        shows("Metro · Home → ")
        shows("Walk · ")
        shows("Changed mode")
        // The Walk tap closed the metro stage and opened a walk stage, so there are two legs in
        // this order.
        assertEquals(listOf("METRO", "WALK"), runBlocking { dao.legs(tripId) }.map { it.mode })
        // Index 7 puts the fix seven minutes after the first one, at the office, which ends the
        // journey.
        fix(7, office)
        shows("Arrived · Office")
    }

    @Test
    fun pauseResumeAndSosAfterTheCountdown() = open("CAB") { tripId ->
        fun state() = rule.waitForIdle().let { runBlocking { dao.state(tripId) }!! }
        // Pause and Resume each write the journey state, and waitUntil polls state() until the row
        // shows it.
        tap("Pause")
        rule.waitUntil(5_000) { state().journey == "PAUSED" }
        tap("Resume")
        rule.waitUntil(5_000) { state().journey == "ACTIVE" }
        tap("SOS")
        // Moves the compose clock six seconds ahead so the SOS countdown runs out without real
        // waiting.
        rule.mainClock.advanceTimeBy(6_000)
        shows("SOS is active")
        assertEquals(true, state().sosActive)
    }
}
