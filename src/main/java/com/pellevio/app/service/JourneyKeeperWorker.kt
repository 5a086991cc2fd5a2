/*
 * Tells whether journey tracking is alive, that is whether TripTrackingService is running in the
 * foreground in this process.
 */
package com.pellevio.app.service

import android.content.Context

object JourneyKeeperWorker {
    fun isTrackingAlive(context: Context): Boolean = TripTrackingService.alive
}
