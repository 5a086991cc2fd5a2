/*
 * Turns each nudge emission into one wake signal on the shared channel.
 */
package com.pellevio.app.data.remote

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector

/** Signals the wake channel on every nudge. */
internal class WakeCollector(private val wake: Channel<Unit>) : FlowCollector<Unit> {
    /**
     * trySend does not suspend, so a full or closed channel drops the signal instead of stalling
     * nudge collection.
     */
    override suspend fun emit(value: Unit) { wake.trySend(Unit) }
}
