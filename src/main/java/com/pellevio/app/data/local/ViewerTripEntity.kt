package com.pellevio.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// Nullable columns default to NULL.
@Entity(tableName = "viewer_trips")
data class ViewerTripEntity(
    @PrimaryKey val accessKey: String,
    val tripId: String,
    val label: String,
    val joinedAtMs: Long,
    val lastOpenedAtMs: Long,
    val expired: Boolean,
    val endedAtMs: Long? = null,
    val lastSeenAtMs: Long? = null,
    val unreachableSinceMs: Long? = null
)
