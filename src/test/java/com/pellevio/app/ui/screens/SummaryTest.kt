/*
 * Tests the end of a journey: EndReview closing a recorded trip, the summary's figures, its PDF
 * exports and the approve step that sends the closed journey to the cloud stub. record() builds a
 * trip by feeding TripManager timed fixes with speeds, so stop detection and distance come from
 * the same path the app records. Each test then reaches the summary either through EndReview
 * composed into the activity or through the Journeys list. Figures on screen are compared with
 * values worked out from the DAO rows and passed through distance(), duration() and Measures.
 */
package com.pellevio.app.ui.screens

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.rememberNavController
import com.pellevio.app.PelleVioApp
import com.pellevio.app.core.Geo
import com.pellevio.app.data.local.ExpenseEntity
import com.pellevio.app.domain.EventTypes
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.domain.Measures
import com.pellevio.app.ui.AppNav
import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.MainActivity
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The end review, the summary of a recorded journey, its PDFs and its approval. */
@RunWith(RobolectricTestRunner::class)
class SummaryTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as PelleVioApp
    private val graph get() = app.graph
    private val dao get() = graph.db.tripDao()
    private val from = GeoPoint(12.9716, 77.5946)

    /**
     * Location speed is in metres per second, so 60 km/h becomes 16.67 m/s.
     */
    private fun fix(tMs: Long, lat: Double, kmh: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = from.lng; accuracy = 8f; time = tMs; speed = (kmh / 3.6).toFloat()
        // The realtime clock in nanoseconds is the fix time times 1_000_000, which keeps it in
        // step with time.
        elapsedRealtimeNanos = tMs * 1_000_000
    }

    /** A cab ride from Indiranagar recorded from fixes: driving, six minutes standing, driving on. */
    private fun record(): String = runBlocking {
        val id = graph.tripManager.start("Indiranagar", from, "Whitefield", GeoPoint(12.9352, 77.6245), "CAB", emptyMap())
        var t = System.currentTimeMillis()
        var lat = from.lat
        // Eight fixes 10 s apart, each 0.0015 degree south, about 167 m, which matches 60 km/h
        // held for 10 s.
        repeat(8) { lat -= 0.0015; t += 10_000; graph.tripManager.onTick(fix(t, lat, 60.0)) }
        // Six fixes a minute apart at the same latitude with speed zero make the six-minute stop.
        repeat(6) { t += 60_000; graph.tripManager.onTick(fix(t, lat, 0.0)) }
        // The first fix after the stop comes 60 s after the last standing fix, then the 10 s steps
        // resume.
        repeat(8) { lat -= 0.0015; t += if (it == 0) 60_000 else 10_000; graph.tripManager.onTick(fix(t, lat, 60.0)) }
        id
    }

    private fun openSummary() {
        // Passes onboarding as a guest, then opens the trip from the Journeys list.
        rule.onNodeWithText("Look around first").performScrollTo().performClick()
        rule.onNodeWithText("Journeys").performClick()
        rule.onNodeWithText("Indiranagar → Whitefield").performClick()
        // The "The journey" heading marks the summary as loaded.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("The journey").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun theReviewEndsTheJourneyAtItsLastFix_andTheSummaryShowsFiguresFromItsRows() {
        val tripId = record()
        val events = runBlocking { dao.eventsOf(tripId) }
        // The recorded stop yields stop events, and the end event's id is reused as the expense's
        // id.
        val stop = events.first { it.type == EventTypes.STOP_ENDED }
        runBlocking { dao.upsertExpense(ExpenseEntity(stop.eventId, tripId, stop.eventTimeMs, 250.0)) }
        val vm = DriverVm(graph, tripId)
        rule.runOnUiThread {
            // EndReview is composed over AppNav on the same nav controller, so ending can navigate
            // to the summary; its open state starts as true.
            rule.activity.setContent { val nav = rememberNavController(); AppNav(nav); EndReview(vm, nav, remember { mutableStateOf(true) }) }
        }
        rule.onNodeWithText("End this journey").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("The journey").fetchSemanticsNodes().isNotEmpty() }
        val samples = runBlocking { dao.samples(tripId) }
        // Ending is expected to take the last sample's time as the completion time, not the moment
        // of the tap.
        assertEquals(samples.last().tMs, runBlocking { dao.trip(tripId) }!!.completedAtMs)
        // The distance is the path length over all samples, formatted as the summary formats it;
        // [0] is used because the value may show more than once.
        rule.onAllNodesWithText(distance(Geo.pathLengthM(samples.map { GeoPoint(it.lat, it.lng) })))[0].assertExists()
        val started = events.first { it.type == EventTypes.STOP_STARTED }.eventTimeMs
        // One stop, lasting from its STOP_STARTED event to its STOP_ENDED event.
        rule.onNodeWithText("1 · ${duration(stop.eventTimeMs - started)}").assertExists()
        rule.onAllNodesWithText(Measures(graph.settings.state.value.currencyCode).money(250.0))[0].assertExists()
    }

    @Test
    fun theSummaryButtonsWriteTheTimelineAndMoneyPdfsNamingThePlaces() {
        record()
        runBlocking { graph.tripManager.end() }
        openSummary()
        for (button in listOf("Timeline PDF", "Money PDF")) {
            rule.onNodeWithText(button, substring = true).performScrollTo().performClick()
            // Each button is expected to start a share chooser, and up to 30 s is allowed for the
            // PDF to be written.
            rule.waitUntil(30_000) { shadowOf(app).peekNextStartedActivity() != null }
            val chooser = shadowOf(app).nextStartedActivity
            // The chooser wraps the share intent, whose stream extra is the content URI of the
            // PDF.
            val uri = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            // ISO-8859-1 maps every byte to one character, so the binary file can be searched as
            // text.
            val text = app.contentResolver.openInputStream(uri)!!.use { String(it.readBytes(), Charsets.ISO_8859_1) }
            assertTrue(text.startsWith("%PDF"))
            assertTrue(button, text.contains("Indiranagar") && text.contains("Whitefield"))
        }
    }

    /**
     * ServerSocket(8791) fails to bind when a server is already listening there, and in that case
     * no stub is started.
     */
    @Test
    fun approvingPushesTheClosedJourneyToTheCloud() {
        // The app's cloud setting is localhost:8791: the stub starts there unless one already runs.
        val server = if (runCatching { ServerSocket(8791).close() }.isFailure) null
        else ProcessBuilder("python3", "stubs/cloud/server.py", "--port", "8791").redirectErrorStream(true).start()
            .also { it.inputStream.bufferedReader().readLine() }
        // The try makes sure a stub launched here is destroyed even when an assertion fails.
        try {
            // record() creates the trip, and its access key is the key the cloud stores the
            // journey under.
            val key = runBlocking { dao.trip(record())!!.accessKey }
            runBlocking { graph.tripManager.end() }
            openSummary()
            rule.onNodeWithText("Approve and share").performScrollTo().performClick()
            rule.waitUntil(10_000) {
                // Failed cloud reads count as no events yet, so polling continues until the
                // approval event shows up.
                runBlocking { runCatching { graph.cloud.events(key) }.getOrNull() }.orEmpty()
                    .any { it["type"] == EventTypes.JOURNEY_ANALYTICS_APPROVED }
            }
            assertEquals("COMPLETED", runBlocking { graph.cloud.state(key) }!!["journey"])
            // The shared journey is expected to carry an expiry time in the future.
            assertTrue((runBlocking { graph.cloud.meta(key) }!!["expiresAt"] as Number).toLong() > System.currentTimeMillis())
            rule.onNodeWithText("Approved", substring = true).assertExists()
        } finally {
            server?.destroy()
        }
    }
}
