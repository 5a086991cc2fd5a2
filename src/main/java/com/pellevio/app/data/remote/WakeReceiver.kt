/*
 * Waits for exactly one wake signal and consumes it, so the next wait needs a new signal.
 */
package com.pellevio.app.data.remote

import kotlinx.coroutines.channels.Channel

/** Suspends until the next wake signal arrives. */
internal class WakeReceiver(private val wake: Channel<Unit>) {
    suspend fun run() { wake.receive() }
}
