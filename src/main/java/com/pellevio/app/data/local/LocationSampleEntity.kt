/*
 * Room row for one location fix of a trip. The id is generated on insert, so a row built with id
 * 0 gets the next free id. Speed and bearing stay null when the fix has none.
 */
package com.pellevio.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * source names where the fix came from, for example "DRAWN" for points of a drawn path.
 */
@Entity(tableName = "location_samples")
data class LocationSampleEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val tripId: String,
    val tMs: Long,
    val lat: Double,
    val lng: Double,
    val accuracyM: Double,
    val speedMps: Double?,
    val bearing: Double?,
    val source: String,
)
