package com.pellevio.app.ui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pellevio.app.PelleVioApp
import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.di.AppGraph
import com.pellevio.app.ui.screens.Onboarding
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<PelleVioApp>()

    @Test
    fun firstRunShowsWelcomeThenHome_andASecondLaunchSkipsIt() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("I understand, get started").performScrollTo().performClick()
            rule.onNodeWithText("Start a journey").assertExists()
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Start a journey").assertExists()
            rule.onAllNodesWithText("I understand, get started").assertCountEquals(0)
        }
    }

    @Test
    fun aJourneyIsDeletedFromTheJourneysTabOnlyAfterTheConfirm() {
        Onboarding.markWelcomeSeen(app)
        runBlocking { app.graph.db.tripDao().upsert(trip("t1")) }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Journeys").performClick()
            rule.onNodeWithText("Home → Office").assertExists()
            rule.onNodeWithContentDescription("Delete this journey").performClick()
            rule.onNodeWithText("Cancel").performClick()
            rule.onNodeWithText("Home → Office").assertExists()
            rule.onNodeWithContentDescription("Delete this journey").performClick()
            rule.onNodeWithText("Delete").performClick()
            rule.waitUntil(5_000) { rule.onAllNodesWithText("Home → Office").fetchSemanticsNodes().isEmpty() }
        }
        assertTrue(runBlocking { app.graph.db.tripDao().allFlow().first() }.isEmpty())
    }

    @Test
    fun settingsSurviveARestartOfTheGraph() {
        val before = app.graph.settings.state.value
        app.graph.settings.update { it.copy(batterySaverBelowPct = 35, themeMode = "DARK") }
        val after = AppGraph(app).settings.state.value
        assertEquals(before.copy(batterySaverBelowPct = 35, themeMode = "DARK"), after)
    }

    private fun trip(id: String) = ActiveTripEntity(
        tripId = id, secret = "s", accessKey = "k$id", originName = "Home", originLat = 13.0, originLng = 80.2,
        destName = "Office", destLat = 13.1, destLng = 80.3, emergencyName = null, emergencyPhone = null,
        createdAtMs = 1_000L, plannedDepartureMs = null, startedAtMs = 1_000L, completedAtMs = 2_000L,
        expiresAtMs = null, status = "COMPLETED", cloudEnabled = false, metaSynced = false,
        totalRouteDistanceM = 0.0, ownerUid = null,
    )
}
