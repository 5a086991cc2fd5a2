/*
 * Tests the follower side of a journey against a local cloud stub on port 8791. The owner's
 * TripManager starts a trip and feeds it one fix, which publishes it, and then JoinVm and ViewerVm
 * are driven as a follower would drive them. All view models share one ViewModelStore, which is
 * cleared after each test. The stub process is destroyed after each test only when setup started
 * it. The view models work off the main thread and post back to it, so every wait advances the
 * shadowed main looper while polling. The owner's answer to a request is given directly through
 * graph.cloud, except in the last test, which drives the owner's real screen.
 */
package com.pellevio.app.ui

import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModel
import androidx.test.core.app.ActivityScenario
import com.pellevio.app.ui.screens.Onboarding
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ApplicationProvider
import com.pellevio.app.PelleVioApp
import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.domain.Freshness
import com.pellevio.app.domain.GeoPoint
import java.io.File
import java.net.Socket
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Following a journey the same app publishes, through the stubs/cloud server on the port the
 * settings point at (8791): started here unless one already listens there.
 */
@RunWith(RobolectricTestRunner::class)
class FollowTest {
    /**
     * Read on every access instead of cached, so each use gets the application Robolectric set up
     * for the current test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<PelleVioApp>()
    private val graph get() = app.graph
    @get:Rule val rule = createEmptyComposeRule()
    private val store = ViewModelStore()
    /**
     * Set only when setup launched the stub; it stays null when another process was already
     * listening on the port.
     */
    private var server: Process? = null

    @Before
    fun startCloud() {
        // A successful connect means a server is already there, so none is started and stop() has
        // nothing to destroy.
        if (runCatching { Socket("127.0.0.1", 8791).close() }.isSuccess) return
        server = ProcessBuilder("python3", "stubs/cloud/server.py", "--port", "8791").redirectErrorStream(true).start()
        // Blocks until the stub prints its first line, which is taken as the sign that it is
        // ready.
        server!!.inputStream.bufferedReader().readLine()
    }

    @After
    fun stop() {
        // Clearing the store runs onCleared on every view model the test made through vm().
        store.clear()
        server?.destroy()
    }

    /** Starts a journey as its owner would and feeds one fix, which publishes the live state. */
    private fun publish(): ActiveTripEntity = runBlocking {
        val manager = graph.tripManager
        val tripId = manager.start("Home", GeoPoint(12.9716, 77.5946), "Office", GeoPoint(12.9352, 77.6245), "CAB", emptyMap())
        manager.onTick(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 12.965; longitude = 77.5946; accuracy = 8f; time = System.currentTimeMillis()
            // The realtime clock is the fix time in milliseconds times 1_000_000, so both clocks
            // of the fix agree.
            elapsedRealtimeNanos = time * 1_000_000
        })
        // Read back after the tick so the returned row carries the access key and secret the trip
        // was given.
        graph.db.tripDao().trip(tripId)!!
    }

    /**
     * The key suffix is the store's current size, so each call makes a fresh view model instead of
     * returning one already stored. For example, the first JoinVm is stored under its class name
     * plus 0 and the second under its class name plus 1. The extras hand the application to
     * factories that read it through APPLICATION_KEY.
     */
    private inline fun <reified T : ViewModel> vm(factory: ViewModelProvider.Factory): T = ViewModelProvider(store, factory,
        MutableCreationExtras().apply { set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, app) },
    ).get(T::class.java.name + store.keys().size, T::class.java)

    private fun idleUntil(check: () -> Boolean) {
        // Polls for at most 20 seconds of wall time, after which check() throws
        // IllegalStateException with "timed out".
        val end = System.currentTimeMillis() + 20_000
        while (!check()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each turn runs main-looper work for 500 ms of shadow time, then sleeps 50 ms so work
            // on other threads can move on.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
    }

    @Test
    fun joiningWithThePasscodeShowsTheJourneysLiveState_andItsReportsArePdfs() {
        val trip = publish()
        val join = vm<JoinVm>(JoinVm.factory)
        var key: String? = null
        // Joining with the trip's secret is expected to return the access key directly, with no
        // approval step.
        join.join(trip.tripId, trip.secret, "Ann") { key = it }
        idleUntil { key != null && join.saved.value.isNotEmpty() }
        assertEquals(trip.accessKey, key)
        assertEquals("Office", join.saved.value.single().destination)
        val viewer = vm<ViewerVm>(ViewerVm.factory(key!!))
        idleUntil { viewer.ui.value.state != null && viewer.ui.value.meta != null }
        val u = viewer.ui.value
        // 12.965 is the latitude of the single fix that publish() fed, so the viewer shows exactly
        // what the owner sent.
        assertEquals(12.965, u.state!!["lat"])
        assertEquals("Office", u.meta!!["destName"])
        assertEquals(Freshness.LIVE, u.freshness)
        assertFalse(u.endedByOwner)
        val pdfs = mutableListOf<File?>()
        // Each report callback appends one file, and waiting for size 1 before the second call
        // keeps the two builds apart.
        viewer.openVerifiedReport { pdfs += it }
        idleUntil { pdfs.size == 1 }
        viewer.buildLastKnownReport { pdfs += it }
        idleUntil { pdfs.size == 2 }
        pdfs.forEach { assertEquals("%PDF", it!!.readText().take(4)) }
    }

    @Test
    fun aRequestLetsTheFollowerInOnlyOnceTheOwnerApproves() {
        val trip = publish()
        fun ask(name: String, approved: Boolean): Pair<JoinVm, String?> {
            val join = vm<JoinVm>(JoinVm.factory)
            var key: String? = null
            // An empty secret turns the join into a request the owner must answer, so the test
            // waits for awaitingApproval before answering.
            join.join(trip.tripId, "", name) { key = it }
            idleUntil { join.awaitingApproval.value }
            runBlocking {
                // The test acts as the owner here: it finds the request by the follower's name and
                // answers it through the cloud client.
                val token = graph.cloud.followRequests(trip.accessKey).single { it["name"] == name }["token"] as String
                graph.cloud.setApproval(trip.accessKey, token, approved)
            }
            // busy clears once the join has the answer; key stays null when the answer was a
            // refusal.
            idleUntil { !join.busy.value }
            return join to key
        }
        assertEquals(trip.accessKey, ask("Bea", approved = true).second)
        val (denied, key) = ask("Cy", approved = false)
        assertNull(key)
        assertEquals("The traveller did not let you in.", denied.error.value)
        assertFalse(denied.awaitingApproval.value)
    }

    @Test
    fun aStateNotUpdatedForTenMinutesIsStale_orOfflineWhenThePhoneSaidSo() {
        val repo = graph.viewerRepository
        // The state was last updated 15 minutes ago, which is past the ten-minute limit in the
        // test name.
        val old = mapOf("serverUpdatedAt" to System.currentTimeMillis() - 15 * 60_000L, "connectivity" to "ONLINE")
        assertEquals(Freshness.STALE, repo.freshness(old, 0))
        assertEquals(Freshness.OFFLINE, repo.freshness(old + ("connectivity" to "OFFLINE"), 0))
        // With a second argument of minus 14 minutes, the same 15-minute-old state is expected to
        // be LIVE, so that argument shifts the age the check measures.
        assertEquals(Freshness.LIVE, repo.freshness(old, -14 * 60_000L))
    }

    @Test
    fun aRequestShowsOnTheOwnersScreenAndLetThemInAdmitsIt() {
        // Skips the welcome screen so that the activity opens on home.
        Onboarding.markWelcomeSeen(app)
        val trip = publish()
        val token = runBlocking { graph.cloud.requestFollow(trip.tripId, "Asha") }!!
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("On your journey").performClick()
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Let them in").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText("Let them in").performScrollTo().performClick()
            // Each poll first runs posted main-looper work, so the approval sent by the tap can
            // finish before the cloud status is read.
            rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); runBlocking { graph.cloud.requestStatus(token) }?.status == "approved" }
        }
    }
}
