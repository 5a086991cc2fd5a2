/*
 * Room queries on the trip_breaks table, always scoped by tripId except single-row deletion.
 */
package com.pellevio.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BreakDao {

    /**
     * Sorted by start time, oldest first.
     */
    @Query("SELECT * FROM trip_breaks WHERE tripId = :tripId ORDER BY startedAtMs ASC")
    suspend fun allForTrip(tripId: String): List<BreakRecordEntity>

    /**
     * A break is open while endedAtMs is null; with several open rows, which one returns is
     * unspecified.
     */
    @Query("SELECT * FROM trip_breaks WHERE tripId = :tripId AND endedAtMs IS NULL LIMIT 1")
    suspend fun openBreak(tripId: String): BreakRecordEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(b: BreakRecordEntity)

    @Query("DELETE FROM trip_breaks WHERE id = :breakId")
    suspend fun deleteById(breakId: String)

    /**
     * Removes every break of the trip.
     */
    @Query("DELETE FROM trip_breaks WHERE tripId = :tripId")
    suspend fun deleteForTrip(tripId: String)
}
