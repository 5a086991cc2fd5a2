/*
 * One version of a journey's plan (where to, how, any planned halt and the traveller's role), and
 * the wording of a plan's mode.
 */
package com.pellevio.app.domain

/** A plan version; [role] is a WellbeingCoach.Role key, null when not chosen. */
data class JourneyPlan(
    val version: Int,
    val destination: String,
    val mode: String,
    val plannedHalt: String?,
    val role: String?,
)

object JourneyPlans {
    /** "by car", "on foot". */
    fun modeWord(mode: String): String = TransportCatalog.profile(mode).travellingSuffix
}
