/*
 * Judges, from a traveller's last location time, battery and the markers their phone left, whether
 * the phone has gone dark, why, whether that is a concern and how far to escalate. A dark phone in
 * a flight window or while the journey wraps up is expected and has no reason.
 */
package com.pellevio.app.domain

/** Dark-phone assessment. */
object Darkness {
    /** No location for this long means dark. */
    const val DARK_AFTER_MS = 10 * 60_000L
    /** A dark phone becomes a concern after this long (a SIM change at once). */
    const val CONCERN_MS = 30 * 60_000L
    /** Escalate further after this long. */
    const val ESCALATE_MS = 2 * 3_600_000L
    /** At or below this battery level a dark phone is taken as a flat battery. */
    const val LOW_BATTERY_PCT = 5

    /** Times are epoch ms; [wentDarkAt], [batteryDiedAt] and [simChangedAt] are markers the phone left. */
    data class Inputs(
        val nowMs: Long,
        val lastPingAt: Long?,
        val lastBattery: Int?,
        val wentDarkAt: Long? = null,
        val batteryDiedAt: Long? = null,
        val simChangedAt: Long? = null,
        val inFlightWindow: Boolean = false,
        val wrappingUp: Boolean = false,
    )

    fun assess(i: Inputs): DarkAssessment {
        val last = i.lastPingAt ?: return DarkAssessment(false, DarkReason.NONE, false, null, 0L, i.lastBattery, 0)
        val since = i.wentDarkAt ?: last
        val elapsed = (i.nowMs - since).coerceAtLeast(0L)
        if (i.nowMs - last < DARK_AFTER_MS) return DarkAssessment(false, DarkReason.NONE, false, null, 0L, i.lastBattery, 0)
        val reason = when {
            i.inFlightWindow || i.wrappingUp -> DarkReason.NONE
            i.simChangedAt != null -> DarkReason.SIM_SWAPPED
            i.batteryDiedAt != null || (i.lastBattery != null && i.lastBattery <= LOW_BATTERY_PCT) -> DarkReason.BATTERY_DIED
            i.wentDarkAt != null -> DarkReason.POWERED_OFF
            else -> DarkReason.SIGNAL_LOST
        }
        val concerning = reason != DarkReason.NONE && (reason == DarkReason.SIM_SWAPPED || elapsed >= CONCERN_MS)
        val step = when {
            reason == DarkReason.NONE -> 0
            elapsed >= ESCALATE_MS -> 3
            concerning -> 2
            else -> 1
        }
        return DarkAssessment(true, reason, concerning, since, elapsed, i.lastBattery, step)
    }
}
