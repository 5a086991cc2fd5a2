/*
 * The follower's side of a shared journey (graph.viewerRepository): it polls the cloud for a
 * journey's meta, live state and events, reads state and events again at once when the traveller's
 * phone nudges, judges how fresh the live state is and whether the owner ended the journey, and
 * keeps the followed journeys' rows in Room (viewer_trips) up to date.
 */
package com.pellevio.app.data.remote

import com.pellevio.app.core.ViewerRefresh
import com.pellevio.app.data.local.ViewerDao
import com.pellevio.app.domain.Darkness
import com.pellevio.app.domain.EventTypes
import com.pellevio.app.domain.Freshness
import java.io.IOException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.launch

/**
 * Every flow polls for as long as it is collected, at the pace of the follower refresh setting
 * ([refresh]), slower while reads fail or find nothing; a failed read marks the journey unreachable
 * and the flow keeps its last value.
 */
class ViewerRepository(
    private val cloud: TripCloud,
    private val dao: ViewerDao,
    private val refresh: () -> ViewerRefresh,
) {
    /** The journey's meta; null until it is first read. */
    fun metaFlow(key: String): Flow<Map<String, Any?>?> = polled(key, nudged = false) { cloud.meta(key) }

    /** The journey's last live state; null until one is read. */
    fun currentStateFlow(key: String): Flow<Map<String, Any?>?> = polled(key, nudged = true) { cloud.state(key) }

    /** The journey's events, oldest first; empty until they are read. */
    fun eventsFlow(key: String): Flow<List<Map<String, Any?>>> =
        EventsMappedFlow(polled(key, nudged = true) { cloud.events(key) })

    /**
     * How current [state] is by the server's clock ([offsetMs] = server minus phone): LIVE within
     * 2 minutes of its last update, RECENT within 10, then OFFLINE when the phone said it was
     * offline, else STALE; COMPLETED once the journey is over.
     */
    fun freshness(state: Map<String, Any?>?, offsetMs: Long): Freshness {
        if (state == null) return Freshness.UNKNOWN
        if (state["journey"] == "COMPLETED" || state["journey"] == "EXPIRED") return Freshness.COMPLETED
        val at = (state["serverUpdatedAt"] as? Number ?: state["updatedAt"] as? Number)?.toLong() ?: return Freshness.UNKNOWN
        val age = System.currentTimeMillis() + offsetMs - at
        return when {
            age < 2 * 60_000L -> Freshness.LIVE
            age < Darkness.DARK_AFTER_MS -> Freshness.RECENT
            state["connectivity"] == "OFFLINE" -> Freshness.OFFLINE
            else -> Freshness.STALE
        }
    }

    /** True once the owner closed the journey: its state says so or its events hold the end. */
    fun isEndedByOwner(state: Map<String, Any?>?, events: List<Map<String, Any?>>): Boolean =
        state?.get("journey") == "COMPLETED" || events.any { it["type"] == EventTypes.TRIP_COMPLETED }

    /** The server's clock minus the phone's, in ms; 0 when the server cannot be asked. */
    suspend fun serverOffsetMs(): Long = try {
        cloud.serverTimeMs() - System.currentTimeMillis()
    } catch (e: IOException) { 0L }

    /** Records that the follower opened the journey. */
    suspend fun touch(key: String) = dao.touch(key, System.currentTimeMillis())

    /** Marks the journey ended by its owner, once. */
    suspend fun markEnded(key: String) {
        if (dao.byKey(key)?.expired == false) dao.markEndedByOwner(key, System.currentTimeMillis())
    }

    /** Records that the journey was heard from just now. */
    suspend fun markSeen(key: String) = dao.markSeen(key, System.currentTimeMillis())

    private fun refreshMs(): Long = when (refresh()) {
        ViewerRefresh.LIVE -> 4_000L
        ViewerRefresh.NORMAL -> 30_000L
        ViewerRefresh.SAVER -> 180_000L
    }

    /** Polls [fetch]; when [nudged], each nudge on the journey's channel reads it again at once. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> polled(key: String, nudged: Boolean, fetch: suspend () -> T?): Flow<T?> = channelFlow {
        val read: suspend () -> T? = {
            try { fetch() } catch (e: IOException) { dao.markUnreachable(key, System.currentTimeMillis()); null }
        }
        if (nudged) {
            val wake = Channel<Unit>(Channel.CONFLATED)
            launch { NudgeRelay(cloud, key, wake).run() }
            launch { while (true) { WakeReceiver(wake).run(); send(read()) } }
        }
        BackoffPoller(read) { refreshMs() }.run(FlowCollector { send(it as T?) })
    }.runningFold(null as T?) { last, v -> v ?: last }.drop(1)
}
