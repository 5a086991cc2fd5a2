/*
 * Room queries over saved_places rows, each keyed by name; upsert replaces a place saved under the
 * same name.
 */
package com.pellevio.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SavedPlaceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(p: SavedPlaceEntity)

    /**
     * Newest-saved places come first.
     */
    @Query("SELECT * FROM saved_places ORDER BY timeMs DESC")
    fun allFlow(): Flow<List<SavedPlaceEntity>>

    @Query("DELETE FROM saved_places WHERE name = :name")
    suspend fun deleteByName(name: String)
}
