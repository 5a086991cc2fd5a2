/*
 * Drives the journey-creation screen through MainActivity, with a router stub process serving
 * place search on port 8781. The stub is launched once for the whole class and destroyed after the
 * last test. Before each test, the welcome is marked as seen, fine location is granted and a fix
 * is simulated at the Home coordinates, which the created trip takes as its origin. One test types
 * a search and picks a mode; the other two open the app as a map app's share of a dropped pin
 * would. Trip rows are read straight from the DAO, and the main looper is run while waiting for
 * the write.
 */
package com.pellevio.app.ui.screens

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pellevio.app.PelleVioApp
import com.pellevio.app.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CreateScreenTest {
    companion object {
        private var router: Process? = null

        /** The router stub on the port the app is set to (router_base_url); one already there is used. */
        @BeforeClass @JvmStatic
        fun startRouter() {
            // Launched once before any test of the class runs.
            router = ProcessBuilder("python3", "stubs/router/server.py", "--port", "8781").redirectErrorStream(true).start()
            // Blocks until the stub's first output line, which is taken as its ready signal.
            router!!.inputStream.bufferedReader().readLine()
        }

        @AfterClass @JvmStatic
        fun stopRouter() { router?.destroy() }
    }

    @get:Rule val rule = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<PelleVioApp>()
    private val dao get() = app.graph.db.tripDao()

    @Before
    fun here() {
        Onboarding.markWelcomeSeen(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // This fix at 12.9716, 77.5946 is what the first test later finds as the trip's origin
        // latitude.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 12.9716; longitude = 77.5946; accuracy = 8f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /** The app as a map app's share of a dropped pin opens it. */
    private fun launchWithSharedMapLink() = ActivityScenario.launch<MainActivity>(
        Intent(app, MainActivity::class.java).setAction(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://maps.google.com/?q=12.9788,77.5996"))

    /**
     * Polls for up to 10 seconds until any node carries exactly this text.
     */
    private fun waitForText(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aSearchedPlaceAndAModeStartTheJourney_onlyOnceTheModesDetailsAreIn() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Start a journey").performClick()
            // The destination search is the only text field on the start screen, and its query
            // goes to the router stub.
            rule.onNode(hasSetTextAction()).performTextInput("chinnaswamy")
            waitForText("M. Chinnaswamy Stadium")
            rule.onNodeWithText("M. Chinnaswamy Stadium").performClick()
            rule.onNodeWithText("Train").performScrollTo().performClick()
            rule.onNodeWithText("Start the journey").performScrollTo().performClick()
            // Starting by train without its details shows this prompt and is expected to write no
            // trip yet.
            rule.onNodeWithText("This one needs a few details.").assertExists()
            assertNull(runBlocking { dao.activeTrip() })
            // The train number field is told apart from the search field by its label text.
            rule.onNode(hasSetTextAction() and hasText("Train number")).performTextInput("12658")
            rule.onNodeWithText("Start the journey").performScrollTo().performClick()
            // The trip is written off the main thread with results posted back, so each poll runs
            // the main looper before reading the DAO.
            rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); runBlocking { dao.activeTrip() } != null }
        }
        val trip = runBlocking { dao.activeTrip() }!!
        // Pairing the two fields lets one assertion check both the destination name and the
        // status.
        assertEquals("M. Chinnaswamy Stadium" to "ACTIVE", trip.destName to trip.status)
        assertEquals(12.9716, trip.originLat, 1e-9)
        val leg = runBlocking { dao.legs(trip.tripId) }.single()
        assertEquals("TRAIN", leg.mode)
        // The mode's details are stored as JSON on the leg, so the typed number is looked for
        // inside that text.
        assertTrue(leg.detailsJson!!.contains("12658"))
        assertEquals("ACTIVE", runBlocking { dao.state(trip.tripId) }!!.journey)
    }

    @Test
    fun anOtherFuelStaysOpenWhileItsTextIsClearedToRetype() {
        launchWithSharedMapLink().use {
            // "Pinned location" appears once the shared link has been taken as the destination.
            waitForText("Pinned location")
            rule.onNodeWithText("Car").performScrollTo().performClick()
            // Picking Other opens a free-text Fuel field under the car mode.
            rule.onNodeWithText("Other").performScrollTo().performClick()
            val fuel = rule.onNode(hasSetTextAction() and hasText("Fuel"))
            fuel.performTextInput("LPG")
            // Clearing the field to empty is the step under test: the field must stay composed so
            // that the second input lands in it.
            fuel.performTextClearance()
            fuel.performTextInput("Hydrogen")
            rule.onNodeWithText("Hydrogen").assertExists()
        }
    }

    @Test
    fun aSharedMapLinkLandsAsTheDestination() {
        launchWithSharedMapLink().use {
            waitForText("From Google Maps")
            rule.onNodeWithText("Pinned location").assertExists()
            rule.onNodeWithText("Start the journey").assertExists()
        }
    }
}
