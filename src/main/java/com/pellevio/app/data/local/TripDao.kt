/*
 * Room queries over the trips in active_trip: the one being tracked, all of them for the journeys
 * list, and deleting one trip together with its rows in the other trip tables; and a trip's events.
 */
package com.pellevio.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface TripDao {
    /**
     * The trip being tracked: the newest one whose status is not closed (COMPLETED or EXPIRED),
     * so a paused trip still counts; null when there is none.
     */
    @Query("SELECT * FROM active_trip WHERE status NOT IN ('COMPLETED', 'EXPIRED') ORDER BY createdAtMs DESC LIMIT 1")
    suspend fun activeTrip(): ActiveTripEntity?

    /**
     * Every trip, newest first.
     */
    @Query("SELECT * FROM active_trip ORDER BY createdAtMs DESC")
    fun allFlow(): Flow<List<ActiveTripEntity>>

    @Query("DELETE FROM active_trip WHERE tripId = :tripId")
    suspend fun deleteTripRow(tripId: String)

    @Query("DELETE FROM trip_state WHERE tripId = :tripId")
    suspend fun deleteStateOf(tripId: String)

    @Query("DELETE FROM trip_legs WHERE tripId = :tripId")
    suspend fun deleteLegsOf(tripId: String)

    @Query("DELETE FROM location_samples WHERE tripId = :tripId")
    suspend fun deleteSamplesOf(tripId: String)

    @Query("DELETE FROM trip_events WHERE tripId = :tripId")
    suspend fun deleteEventsOf(tripId: String)

    @Query("DELETE FROM expenses WHERE tripId = :tripId")
    suspend fun deleteExpensesOf(tripId: String)

    @Query("DELETE FROM trip_breaks WHERE tripId = :tripId")
    suspend fun deleteBreaksOf(tripId: String)

    /**
     * Removes the trip and every row of it in the other trip tables, in one transaction.
     */
    @Transaction
    suspend fun deleteTrip(tripId: String) {
        deleteStateOf(tripId)
        deleteLegsOf(tripId)
        deleteSamplesOf(tripId)
        deleteEventsOf(tripId)
        deleteExpensesOf(tripId)
        deleteBreaksOf(tripId)
        deleteTripRow(tripId)
    }

    /** The trip's events, oldest first. */
    @Query("SELECT * FROM trip_events WHERE tripId = :tripId ORDER BY eventTimeMs ASC")
    suspend fun eventsOf(tripId: String): List<EventEntity>

    /** Stores an event, replacing the one with the same eventId. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEvent(event: EventEntity)
}
