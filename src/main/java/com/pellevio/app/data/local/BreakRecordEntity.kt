/*
 * Room row for one break of a trip in the trip_breaks table, keyed by id. A break is open while
 * endedAtMs is null.
 */
package com.pellevio.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "trip_breaks")
data class BreakRecordEntity(
    @PrimaryKey val id: String,
    val tripId: String,
    val startedAtMs: Long,
    val endedAtMs: Long?,
)
