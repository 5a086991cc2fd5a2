/*
 * Restarts the trip-tracking foreground service when Room holds an active trip but the service no
 * longer reports itself alive. It falls back to a resume notification when the start call throws.
 * Liveness is always judged through JourneyKeeperWorker.isTrackingAlive.
 */
package com.pellevio.app.service

import android.content.Context
import com.pellevio.app.PelleVioApp

/**
 * One entry point for "make sure the foreground service is running".
 *
 * Idempotent: cheap to call repeatedly, no-op if the service is already running.
 */
object TrackingResume {

    /**
     * If there's an active trip in Room and the foreground service isn't alive, restart it.
     * Returns true if the service was started.
     */
    suspend fun ensureRunning(context: Context): Boolean {
        val app = context.applicationContext as? PelleVioApp ?: return false
        // A failing DAO query is treated the same as having no active trip, so the method returns
        // false rather than throwing.
        val active = runCatching { app.graph.db.tripDao().activeTrip() }.getOrNull() ?: return false
        // The trip is looked up before liveness because its origin and destination names are
        // needed for the fallback hint.
        if (JourneyKeeperWorker.isTrackingAlive(context)) return false

        // We have an active trip in Room but the service isn't running. Try to start it.
        val started = runCatching { TripTrackingService.start(context) }.isSuccess
        if (!started) {
            // The start was refused; post a notification so the user can resume from the app.
            app.graph.notifier.showResumeHint(
                active.originName,
                active.destName,
            )
        }
        // True only when start returned without throwing; every other path, including an
        // already-running service, yields false.
        return started
    }

    /** Whether a foreground [TripTrackingService] is currently publishing state. */
    fun isAlive(context: Context): Boolean = JourneyKeeperWorker.isTrackingAlive(context)
}
