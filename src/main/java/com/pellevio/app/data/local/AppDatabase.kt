/*
 * The app's Room database (graph.db): the trips with their state, legs, samples, events, expenses
 * and breaks, the saved places, the vehicles and the followed trips. Its implementation is the
 * hand-written AppDatabase_Impl, which Room finds by name.
 */
package com.pellevio.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        ActiveTripEntity::class, TripStateEntity::class, TripLegEntity::class, LocationSampleEntity::class,
        EventEntity::class, ExpenseEntity::class, BreakRecordEntity::class, SavedPlaceEntity::class,
        VehicleEntity::class, ViewerTripEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun tripDao(): TripDao
    abstract fun savedPlaceDao(): SavedPlaceDao
    abstract fun breakDao(): BreakDao
    abstract fun viewerDao(): ViewerDao
}
