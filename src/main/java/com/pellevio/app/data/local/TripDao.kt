/*
 * Room queries over the trips in active_trip: the one being tracked, all of them for the journeys
 * list, and deleting one trip together with its rows in the other trip tables. The reads and
 * writes by tripId below serve TripManager and the journey screens.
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

    @Query("SELECT * FROM active_trip WHERE tripId = :tripId")
    suspend fun trip(tripId: String): ActiveTripEntity?

    @Query("SELECT * FROM active_trip WHERE tripId = :tripId")
    fun tripFlow(tripId: String): Flow<ActiveTripEntity?>

    /** Writes the trip row, replacing the row of the same tripId. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTrip(trip: ActiveTripEntity)

    @Query("SELECT * FROM trip_state WHERE tripId = :tripId")
    suspend fun state(tripId: String): TripStateEntity?

    @Query("SELECT * FROM trip_state WHERE tripId = :tripId")
    fun stateFlow(tripId: String): Flow<TripStateEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertState(state: TripStateEntity)

    @Query("SELECT * FROM trip_legs WHERE tripId = :tripId ORDER BY legIndex")
    suspend fun legs(tripId: String): List<TripLegEntity>

    @Query("SELECT * FROM trip_legs WHERE tripId = :tripId ORDER BY legIndex")
    fun legsFlow(tripId: String): Flow<List<TripLegEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertLeg(leg: TripLegEntity)

    @Query("DELETE FROM trip_legs WHERE tripId = :tripId AND legIndex = :legIndex")
    suspend fun deleteLeg(tripId: String, legIndex: Int)

    @Insert
    suspend fun insertSample(sample: LocationSampleEntity)

    /** The trip's fixes, oldest first. */
    @Query("SELECT * FROM location_samples WHERE tripId = :tripId ORDER BY tMs")
    suspend fun samples(tripId: String): List<LocationSampleEntity>

    @Query("SELECT * FROM location_samples WHERE tripId = :tripId ORDER BY tMs")
    fun samplesFlow(tripId: String): Flow<List<LocationSampleEntity>>

    /** The trip's events, oldest first. */
    @Query("SELECT * FROM trip_events WHERE tripId = :tripId ORDER BY eventTimeMs ASC")
    suspend fun eventsOf(tripId: String): List<EventEntity>

    @Query("SELECT * FROM trip_events WHERE tripId = :tripId ORDER BY eventTimeMs ASC")
    fun eventsFlow(tripId: String): Flow<List<EventEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEvent(event: EventEntity)

    @Query("DELETE FROM trip_events WHERE eventId = :eventId")
    suspend fun deleteEvent(eventId: String)

    @Query("SELECT * FROM expenses WHERE tripId = :tripId ORDER BY tMs")
    suspend fun expenses(tripId: String): List<ExpenseEntity>

    @Query("SELECT * FROM expenses WHERE tripId = :tripId ORDER BY tMs")
    fun expensesFlow(tripId: String): Flow<List<ExpenseEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertExpense(expense: ExpenseEntity)

    @Query("DELETE FROM expenses WHERE id = :id")
    suspend fun deleteExpense(id: String)
}
