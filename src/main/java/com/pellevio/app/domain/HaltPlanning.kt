/*
 * Decides whether to show the long-journey halt suggestion. It combines trip state, the per-mode
 * rules from WellbeingCoach, and the time between now and the likely ETA.
 */
package com.pellevio.app.domain

/**
 * Decision logic for the long-journey halt-planning suggestion.
 *
 * A suggestion is eligible only when:
 *  - the remaining time is long (≥ MIN_REMAINING_MIN), and
 *  - it has not already been suggested this trip, the trip is not halted, and
 *  - no halt has been planned yet.
 *
 * It is then suggested when the ETA lands late at night or early in the morning,
 * or when the remaining time is at least ten hours.
 */
object HaltPlanning {

    /** Minimum remaining time (minutes) before a halt is suggested. 3 h. */
    const val MIN_REMAINING_MIN: Long = 180

    /** Suggestion text. */
    const val TEXT =
        "This is a long journey. Consider planning an overnight halt before continuing."

    fun shouldSuggest(
        role: WellbeingCoach.Role,
        modeKey: String,
        plannedHalt: String?,
        alreadySuggested: Boolean,
        halted: Boolean,
        nowMs: Long,
        etaLikelyMs: Long?,
        etaLocalHour: Int?,
    ): Boolean {
        if (halted || alreadySuggested || plannedHalt != null) return false
        val rules = WellbeingCoach.rulesFor(modeKey, role) ?: return false
        if (!rules.suggestsHaltPlanning) return false
        // Remaining time is counted in whole minutes, truncated by integer division. A missing ETA
        // returns false, and so does one already past, since it gives a negative value.
        val remainingMin = etaLikelyMs?.let { (it - nowMs) / 60_000 } ?: return false
        if (remainingMin < MIN_REMAINING_MIN) return false
        // Overnight means an arrival hour of 23 or 0–4. For example, 4 h left arriving at 02 gives
        // true, while 6 h left arriving at 18 gives false. A null hour leaves only the ten-hour
        // test.
        val overnight = etaLocalHour != null && (etaLocalHour >= 23 || etaLocalHour < 5)
        // Suggest when arriving overnight or when at least ten hours remain.
        return overnight || remainingMin >= 10 * 60
    }
}
