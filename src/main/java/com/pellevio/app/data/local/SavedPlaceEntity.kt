/*
 * Room row for one saved place, keyed by its name, with its coordinates and the time it was saved
 * in epoch milliseconds. Saving a place under a name already used replaces that row.
 */
package com.pellevio.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "saved_places")
data class SavedPlaceEntity(
    @PrimaryKey val name: String,
    val lat: Double,
    val lng: Double,
    val timeMs: Long,
)
