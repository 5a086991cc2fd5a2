/*
 * Room queries over viewer_trips rows, each keyed by accessKey; upsert replaces a whole row, while
 * the update queries change only a few columns for one key.
 */
package com.pellevio.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ViewerDao {
    /**
     * Oldest-opened active trips come first.
     */
    @Query("SELECT * FROM viewer_trips WHERE expired = 0 ORDER BY lastOpenedAtMs ASC")
    suspend fun activeList(): List<ViewerTripEntity>

    /**
     * Active rows sort before expired ones, newest-opened first within each group.
     */
    @Query("SELECT * FROM viewer_trips ORDER BY expired ASC, lastOpenedAtMs DESC")
    fun allFlow(): Flow<List<ViewerTripEntity>>

    @Query("SELECT * FROM viewer_trips WHERE accessKey = :key LIMIT 1")
    suspend fun byKey(key: String): ViewerTripEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(v: ViewerTripEntity)

    /**
     * Opening or seeing a trip clears expired, which revives a row that markEndedByOwner has set.
     */
    @Query("UPDATE viewer_trips SET lastOpenedAtMs = :ts, expired = 0 WHERE accessKey = :key")
    suspend fun touch(key: String, ts: Long)

    @Query("UPDATE viewer_trips SET lastSeenAtMs = :ts, expired = 0 WHERE accessKey = :key")
    suspend fun markSeen(key: String, ts: Long)

    @Query("UPDATE viewer_trips SET expired = 1, endedAtMs = :ts WHERE accessKey = :key")
    suspend fun markEndedByOwner(key: String, ts: Long)

    /**
     * Only records the time; expired is left unchanged.
     */
    @Query("UPDATE viewer_trips SET unreachableSinceMs = :ts WHERE accessKey = :key")
    suspend fun markUnreachable(key: String, ts: Long)

    @Query("DELETE FROM viewer_trips WHERE accessKey = :key")
    suspend fun deleteByKey(key: String)
}
