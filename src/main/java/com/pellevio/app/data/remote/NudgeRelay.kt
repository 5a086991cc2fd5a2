/*
 * Listens to one channel's live nudges and wakes the shared channel once per nudge.
 */
package com.pellevio.app.data.remote

import kotlinx.coroutines.channels.Channel

/** Forwards every nudge on [channel] to the wake channel. */
internal class NudgeRelay(
    private val cloud: TripCloud,
    private val channel: String,
    private val wake: Channel<Unit>,
) {
    suspend fun run() {
        // Suspends for as long as the nudge flow keeps emitting.
        cloud.liveNudge.nudges(channel).collect(WakeCollector(wake))
    }
}
