/*
 * Drives the whole app under Robolectric through MainActivity and the Compose test rule, using the
 * real PelleVioApp and its AppGraph. The tests cover the welcome shown only on first run, deleting
 * a journey only after the confirm, starting the tracking service when an ACTIVE trip exists at
 * launch, and settings carrying over into a newly built AppGraph. Trips are seeded by raw inserts
 * into the app's own database before launch, and the welcome is marked seen first wherever it
 * would get in the way.
 */
package com.pellevio.app.ui

import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.core.content.contentValuesOf
import com.pellevio.app.PelleVioApp
import com.pellevio.app.di.AppGraph
import com.pellevio.app.service.TripTrackingService
import com.pellevio.app.ui.screens.Onboarding
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    /**
     * An empty rule is used because each test launches its own activities through
     * ActivityScenario.
     */
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * A getter, so every use fetches the current test application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<PelleVioApp>()

    @Test
    fun firstRunShowsWelcomeThenHome_andASecondLaunchSkipsIt() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // The welcome button is scrolled into view before the click, and the home screen is
            // expected after it.
            rule.onNodeWithText("I understand, get started").performScrollTo().performClick()
            rule.onNodeWithText("Start a journey").assertExists()
        }
        // The second launch in the same test is expected to skip the welcome, because the first
        // launch recorded it as seen.
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Start a journey").assertExists()
            rule.onAllNodesWithText("I understand, get started").assertCountEquals(0)
        }
    }

    @Test
    fun aJourneyIsDeletedFromTheJourneysTabOnlyAfterTheConfirm() {
        Onboarding.markWelcomeSeen(app)
        trip("t1")
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Journeys").performClick()
            rule.onNodeWithText("Home → Office").assertExists()
            rule.onNodeWithContentDescription("Delete this journey").performClick()
            // Cancel is expected to leave the journey in place.
            rule.onNodeWithText("Cancel").performClick()
            rule.onNodeWithText("Home → Office").assertExists()
            rule.onNodeWithContentDescription("Delete this journey").performClick()
            rule.onNodeWithText("Delete").performClick()
            // waitUntil polls for up to 5 s because the row is expected to vanish only once the
            // delete has gone through.
            rule.waitUntil(5_000) { rule.onAllNodesWithText("Home → Office").fetchSemanticsNodes().isEmpty() }
        }
        // The database itself must be empty as well, not just the screen.
        assertTrue(runBlocking { app.graph.db.tripDao().allFlow().first() }.isEmpty())
    }

    @Test
    fun resumingWithAnOpenJourneyRestartsTracking() {
        Onboarding.markWelcomeSeen(app)
        trip("t2", status = "ACTIVE")
        ActivityScenario.launch(MainActivity::class.java).use {
            // Polls Robolectric's shadow application until a started service is recorded; peek
            // leaves it queued, while nextStartedService on the next line takes it.
            rule.waitUntil(5_000) { shadowOf(app).peekNextStartedService() != null }
            assertEquals(TripTrackingService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        }
    }

    @Test
    fun settingsSurviveARestartOfTheGraph() {
        val before = app.graph.settings.state.value
        app.graph.settings.update { it.copy(batterySaverBelowPct = 35, themeMode = "DARK") }
        // A second AppGraph built on the same app has to read the settings back from storage.
        val after = AppGraph(app).settings.state.value
        // Only the two updated fields may differ from the values before the update.
        assertEquals(before.copy(batterySaverBelowPct = 35, themeMode = "DARK"), after)
    }

    /**
     * The default status is COMPLETED, and the ACTIVE test overrides it; the origin and
     * destination names make up the "Home → Office" row text.
     */
    private fun trip(id: String, status: String = "COMPLETED") = app.graph.db.openHelper.writableDatabase.insert(
        "active_trip", SQLiteDatabase.CONFLICT_ABORT, contentValuesOf(
            "tripId" to id, "secret" to "s", "accessKey" to "k$id", "originName" to "Home", "originLat" to 13.0,
            "originLng" to 80.2, "destName" to "Office", "destLat" to 13.1, "destLng" to 80.3, "createdAtMs" to 1_000L,
            "status" to status, "cloudEnabled" to 0, "metaSynced" to 0, "totalRouteDistanceM" to 0.0,
            "transportMode" to "CAR", "activeLegIndex" to 0, "endedByOwner" to 0,
        ),
    )
}
