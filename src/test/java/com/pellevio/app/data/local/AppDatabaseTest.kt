/*
 * Exercises the Room AppDatabase in memory. It mixes DAO calls with raw inserts through the open
 * helper, so rows can be seeded column by column without entity constructors. The first test
 * checks which trip counts as active, the order of the full trip list, and that deleting a trip
 * clears its rows from every related table while another trip's leg survives. The second test
 * round-trips saved places and followed (viewer) trips through their DAOs. Each test instance gets
 * a fresh database, which is closed after the test.
 */
package com.pellevio.app.data.local

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.core.content.contentValuesOf
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseTest {
    /**
     * allowMainThreadQueries is needed because DAO calls and raw queries run directly on the test
     * thread here.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
        .allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    /**
     * Writes straight to SQLite with only the given columns, so any column left out gets its
     * schema default or NULL.
     */
    private fun row(table: String, vararg kv: Pair<String, Any?>) =
        db.openHelper.writableDatabase.insert(table, SQLiteDatabase.CONFLICT_ABORT, contentValuesOf(*kv))

    /**
     * The accessKey is "k" plus the id, so each seeded trip has its own key; createdAtMs is what
     * the ordering check relies on.
     */
    private fun trip(id: String, status: String, createdAtMs: Long) = row(
        "active_trip", "tripId" to id, "secret" to "s", "accessKey" to "k$id", "originName" to "A", "originLat" to 1.0,
        "originLng" to 2.0, "destName" to "B", "destLat" to 3.0, "destLng" to 4.0, "createdAtMs" to createdAtMs,
        "status" to status, "cloudEnabled" to 0, "metaSynced" to 0, "totalRouteDistanceM" to 0.0,
        "transportMode" to "CAR", "activeLegIndex" to 0, "endedByOwner" to 0,
    )

    /**
     * Every leg seeded here uses legIndex 0, so each trip gets at most one leg from this helper.
     */
    private fun leg(tripId: String) = row(
        "trip_legs", "tripId" to tripId, "legIndex" to 0, "mode" to "CAR", "fromName" to "A", "fromLat" to 1.0,
        "fromLng" to 2.0, "toName" to "B", "toLat" to 3.0, "toLng" to 4.0,
    )

    /**
     * Counts rows per table by tripId, and every table checked here is expected to have that
     * column.
     */
    private fun count(table: String, tripId: String) = db.openHelper.writableDatabase
        .query("SELECT COUNT(*) FROM $table WHERE tripId = ?", arrayOf(tripId)).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun tripsAreTrackedListedAndDeletedWithTheirRows() = runBlocking {
        // Three trips with createdAtMs 1, 2 and 3; only "a" is PAUSED, and activeTrip is expected
        // to return it rather than the COMPLETED or EXPIRED trip.
        trip("old", "COMPLETED", 1)
        trip("a", "PAUSED", 2)
        trip("new", "EXPIRED", 3)
        assertEquals("a", db.tripDao().activeTrip()?.tripId)
        // allFlow is expected to list the trips newest createdAtMs first.
        assertEquals(listOf("new", "a", "old"), db.tripDao().allFlow().first().map { it.tripId })

        // "old" also gets a leg, so the check after the delete shows the delete is limited to trip
        // "a".
        leg("a"); leg("old")
        row("trip_state", "tripId" to "a", "connectivity" to "ONLINE", "journey" to "PAUSED", "sosActive" to 0)
        row("location_samples", "tripId" to "a", "tMs" to 5, "lat" to 1.0, "lng" to 2.0, "accuracyM" to 5.0, "source" to "GPS")
        row("trip_events", "eventId" to "e", "tripId" to "a", "type" to "TRIP_STARTED", "eventTimeMs" to 5, "payloadJson" to "{}")
        row("expenses", "id" to "x", "tripId" to "a", "tMs" to 5, "amount" to 12.5)
        // The break row goes through breakDao instead of a raw insert, and its table, trip_breaks,
        // is one of those checked after the delete.
        db.breakDao().upsert(BreakRecordEntity("b", "a", 5, null))
        db.tripDao().deleteTrip("a")

        val tables = listOf("active_trip", "trip_state", "trip_legs", "location_samples", "trip_events", "expenses", "trip_breaks")
        // Every listed table is expected to hold zero rows for "a" after the single deleteTrip
        // call.
        assertEquals(List(tables.size) { 0 }, tables.map { count(it, "a") })
        assertEquals(1, count("trip_legs", "old"))
        // Once "a" is gone, neither the COMPLETED nor the EXPIRED trip counts as active.
        assertEquals(null, db.tripDao().activeTrip())
    }

    @Test
    fun savedPlacesAndFollowedTripsRoundTrip() = runBlocking {
        val places = db.savedPlaceDao()
        places.upsert(SavedPlaceEntity("Home", 1.0, 2.0, 1))
        places.upsert(SavedPlaceEntity("Work", 3.0, 4.0, 2))
        // Upserting "Home" a second time is expected to replace the first row by name: the list
        // holds one Home, with the second call's values, ahead of Work.
        places.upsert(SavedPlaceEntity("Home", 5.0, 6.0, 3))
        assertEquals(listOf(SavedPlaceEntity("Home", 5.0, 6.0, 3), SavedPlaceEntity("Work", 3.0, 4.0, 2)), places.allFlow().first())
        places.deleteByName("Home")
        assertEquals(listOf("Work"), places.allFlow().first().map { it.name })

        val viewer = db.viewerDao()
        // A viewer trip upserted with its boolean false is expected to show in activeList.
        viewer.upsert(ViewerTripEntity("key", "t1", "Mum", 1, 1, false))
        assertEquals(listOf("key"), viewer.activeList().map { it.accessKey })
        // After markEndedByOwner with 9, the trip leaves activeList, and byKey is expected to
        // return it with the flag true and endedAtMs 9.
        viewer.markEndedByOwner("key", 9)
        assertTrue(viewer.activeList().isEmpty())
        assertEquals(ViewerTripEntity("key", "t1", "Mum", 1, 1, true, endedAtMs = 9), viewer.byKey("key"))
    }
}
