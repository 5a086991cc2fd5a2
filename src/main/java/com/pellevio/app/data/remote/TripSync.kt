/*
 * The sync component behind TripManager.sync: it publishes a recorded journey to the cloud (its
 * meta, its live state, then a nudge to the followers) and drains the trip's events from Room,
 * remembering in its own preferences which eventIds were sent. It does nothing in local mode or
 * for a trip that is not shared, and no failure leaves it: what was not sent goes next time.
 */
package com.pellevio.app.data.remote

import android.content.Context
import com.pellevio.app.data.EventCodec
import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.AppDatabase
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TripSync(private val cloud: TripCloud, private val db: AppDatabase, context: Context) {
    private val sent = context.getSharedPreferences("trip_sync_sent", Context.MODE_PRIVATE)
    private val lastPushMs = ConcurrentHashMap<String, Long>()
    private val draining = Mutex()

    private fun shared(trip: ActiveTripEntity) = cloud.isAvailable && trip.cloudEnabled

    /**
     * Sends the live state, then nudges the followers. Without [force] a push within 15 s of the
     * trip's last one is skipped.
     */
    suspend fun pushLiveState(trip: ActiveTripEntity, state: Map<String, Any?>, force: Boolean) {
        if (!shared(trip)) return
        val now = System.currentTimeMillis()
        if (!force && now - (lastPushMs[trip.tripId] ?: 0L) < 15_000) return
        quietly { cloud.pushState(trip.accessKey, state) } ?: return
        lastPushMs[trip.tripId] = now
        NudgeBroadcast(cloud, trip.accessKey).run()
    }

    /** Creates or replaces the journey on the server with [meta], its code and its passcode. */
    suspend fun writeMetaUpdate(trip: ActiveTripEntity, meta: Map<String, Any?>) {
        if (shared(trip)) quietly { cloud.publishMeta(trip.accessKey, trip.tripId, trip.secret, meta) }
    }

    /**
     * Sends the trip's events not sent yet, oldest first, 100 a request, each as its payload's
     * fields plus "eventId", "type" and "eventTimeMs". A failed request ends the drain; its events
     * and the later ones stay for the next.
     */
    suspend fun drain(trip: ActiveTripEntity) {
        if (!shared(trip)) return
        draining.withLock {
            val done = sent.getStringSet(trip.tripId, null).orEmpty()
            val todo = quietly { db.tripDao().eventsOf(trip.tripId) }.orEmpty().filter { it.eventId !in done }
            var ids = done
            for (chunk in todo.chunked(100)) {
                val maps = chunk.map {
                    EventCodec.payloadFromJson(it.payloadJson) +
                        mapOf("eventId" to it.eventId, "type" to it.type, "eventTimeMs" to it.eventTimeMs)
                }
                quietly { cloud.appendEvents(trip.accessKey, maps) } ?: break
                ids = ids + chunk.map { it.eventId }
                sent.edit().putStringSet(trip.tripId, ids).apply()
            }
        }
    }

    /** [block]'s result, or null when it fails; cancellation still reaches the caller. */
    private suspend fun <T> quietly(block: suspend () -> T): T? = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
}
