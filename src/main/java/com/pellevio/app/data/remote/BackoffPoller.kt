/*
 * Polls a fetch function forever and emits every result, including null, with a wait after each
 * poll that backs off on null results.
 */
package com.pellevio.app.data.remote

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * Backoff poller: fetch-then-sleep with exponential backoff on nulls.
 * The delay from [nextDelayMs] is clamped to 4s..10min, doubled per
 * consecutive null fetch (up to 16x), and capped at 10 minutes.
 */
internal class BackoffPoller(
    private val fetch: suspend () -> Any?,
    private val nextDelayMs: (Any?) -> Number,
) {
    suspend fun run(collector: FlowCollector<Any?>) {
        var backoffN = 0
        while (true) {
            val v = fetch()
            // A streak of nulls raises backoffN to at most 4 (16x), and any non-null result resets
            // it.
            backoffN = if (v == null) (backoffN + 1).coerceAtMost(4) else 0
            collector.emit(v)
            val base = nextDelayMs(v).toLong().coerceIn(4_000L, 600_000L)
            // For example, a base of 30000 with backoffN 3 gives 240000 ms, and a base of 60000
            // with backoffN 4 gives 960000, capped at 600000.
            val ms = (base * (1L shl backoffN)).coerceAtMost(600_000L)
            delay(ms)
        }
    }
}
