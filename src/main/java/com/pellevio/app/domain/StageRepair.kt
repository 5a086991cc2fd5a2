/*
 * Turns a journey's legs into the stages worth showing. folded joins back-to-back legs booked
 * under one mode into one stage; told drops finished stages that covered next to nothing (a
 * mis-tap, a leg that never moved) and lets the next stage start where the story left off.
 */
package com.pellevio.app.domain

/** Repairs of a journey's stage list; works on any leg type through the accessors given. */
object StageRepair {

    /** Legs of one mode at most this far apart fold into one stage. */
    const val FOLD_GAP_MS = 5 * 60_000L

    /**
     * Folds each leg into the one before when both are booked under the same [ledgerMode] and the
     * later starts within [FOLD_GAP_MS] of the earlier's end (or either time is unknown);
     * [absorb] (earlier, later) makes the joined stage.
     */
    fun <T> folded(
        list: List<T>,
        ledgerMode: (T) -> String,
        startedAt: (T) -> Long?,
        endedAt: (T) -> Long?,
        absorb: (T, T) -> T,
    ): List<T> = list.fold(ArrayList<T>()) { out, leg ->
        val prev = out.lastOrNull()
        val end = prev?.let(endedAt); val start = startedAt(leg)
        if (prev != null && ledgerMode(prev) == ledgerMode(leg) &&
            (end == null || start == null || start - end <= FOLD_GAP_MS)) {
            out[out.lastIndex] = absorb(prev, leg)
        } else out.add(leg)
        out
    }

    /**
     * Drops a stage that covered under [Changes.MIN_SPAN_M] metres ([dur]) once a later stage has
     * covered any, unless its mode rides out of sight (metro, flight ...: no fixes to measure).
     * The stage after a dropped one is [cascade]d to start at the previous kept stage's end, or at
     * the dropped stage's start when none was kept.
     */
    fun <T> told(
        list: List<T>,
        mode: (T) -> String,
        dur: (T) -> Double,
        fromName: (T) -> String,
        toName: (T) -> String,
        cascade: (T, String) -> T,
    ): List<T> {
        val out = ArrayList<T>()
        var startAt: String? = null
        list.forEachIndexed { i, s ->
            val over = list.drop(i + 1).any { dur(it) > 0.0 }
            if (over && dur(s) < Changes.MIN_SPAN_M && !TransportCatalog.profile(mode(s)).expectsOfflineStretches) {
                if (startAt == null) startAt = out.lastOrNull()?.let(toName) ?: fromName(s)
            } else {
                out.add(startAt?.let { cascade(s, it) } ?: s)
                startAt = null
            }
        }
        return out
    }
}
