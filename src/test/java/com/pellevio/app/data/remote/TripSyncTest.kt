/*
 * Runs TripSync and TripCloud against a Python cloud stub, started as a child process on a port
 * chosen just before. Each test seeds events into an in-memory Room database, drives the sync
 * calls, and reads back through the cloud client what the server stored. startServer must run
 * before any call meant to reach the server; the second test deliberately drains once while
 * nothing is listening.
 */
package com.pellevio.app.data.remote

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.AppDatabase
import com.pellevio.app.data.local.EventEntity
import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The sync against the stubs/cloud server, which each test starts on a free port. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TripSyncTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
    /**
     * Binding port 0 and closing the socket gives a port number the stub is then told to use; the
     * access key includes that port, so each run's trip key differs.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val cloud = TripCloud("http://127.0.0.1:$port", "pellevio-local-dev-key")
    private val sync = TripSync(cloud, db, app)
    private var server: Process? = null
    private val trip = ActiveTripEntity(
        "12345678", "654321", "key$port", "Home", 1.0, 2.0, "Office", 3.0, 4.0, null, null, 1_000, null, 1_000,
        null, null, "ACTIVE", true, false, 0.0, null,
    )

    private fun startServer() {
        // A single readLine blocks until the stub prints its first line, which serves as the ready
        // signal; with stderr merged, a startup error also ends the wait.
        server = ProcessBuilder("python3", "stubs/cloud/server.py", "--port", "$port").redirectErrorStream(true).start()
        server!!.inputStream.bufferedReader().readLine()
    }

    @After
    fun stop() {
        // The server is null when a test never started it, hence the safe call.
        server?.destroy()
        db.close()
    }

    /**
     * The payload has a nested "at" object, which the first test expects to come back as a map.
     */
    private suspend fun event(id: String, t: Long) =
        db.tripDao().insertEvent(EventEntity(id, trip.tripId, "QUICK_NOTE", t, """{"note":"n$id","at":{"lat":1.5}}"""))

    private suspend fun sentIds() = cloud.events(trip.accessKey)!!.map { it["eventId"] }

    @Test
    fun aPushedStateAndDrainedEventsReadBack_andTheFollowersAreNudged() = runBlocking {
        startServer()
        sync.writeMetaUpdate(trip, mapOf("destName" to "Office"))
        // The events are inserted out of time order (e2 at 20, then e1 at 10), yet the expected
        // read-back order is e1, e2.
        event("e2", 20); event("e1", 10)
        // Listening for nudges starts on IO before the push, with a 10 s limit, and the one-second
        // delay gives the listener time to connect before the push happens.
        val nudged = async(Dispatchers.IO) { withTimeout(10_000) { cloud.liveNudge.nudges(trip.accessKey).first() } }
        delay(1_000)
        // The forced push sets lat to 13.5 and the unforced push right after it sets 14.5; the
        // read-back is expected to be 13.5.
        sync.pushLiveState(trip, mapOf("lat" to 13.5, "journey" to null), force = true)
        sync.pushLiveState(trip, mapOf("lat" to 14.5), force = false)
        sync.drain(trip)
        nudged.await()
        assertEquals(13.5, cloud.state(trip.accessKey)!!["lat"])
        assertEquals(listOf("e1", "e2"), sentIds())
        assertEquals(mapOf("lat" to 1.5), cloud.events(trip.accessKey)!![0]["at"])
        // Joining with the trip id, the secret and a name is expected to return the trip's access
        // key.
        assertEquals(trip.accessKey, cloud.join(trip.tripId, trip.secret, "Ann"))
    }

    @Test
    fun aDrainWhileTheServerIsDownKeepsTheEvents_andALaterDrainSendsThemOnce() = runBlocking {
        // e1 is drained while no server is running and is expected to stay queued rather than be
        // lost.
        event("e1", 10)
        sync.drain(trip)
        startServer()
        event("e2", 20)
        // Two drains after the server is up are expected to deliver e1 and e2 exactly once each.
        sync.drain(trip)
        sync.drain(trip)
        assertEquals(listOf("e1", "e2"), sentIds())
    }
}
