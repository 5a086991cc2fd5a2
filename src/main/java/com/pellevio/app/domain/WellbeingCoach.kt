/*
 * Who the traveller is on a leg (driving or riding along) and which wellbeing rules follow from the
 * mode and that role. Modes whose own rhythm is the break (transit, cabs) get no rules.
 */
package com.pellevio.app.domain

/** Wellbeing rules per mode and role. */
object WellbeingCoach {

    enum class Role {
        DRIVER, PASSENGER;

        companion object {
            /** The role stored under [key] (its name), or null. */
            fun fromKey(key: String?): Role? = entries.firstOrNull { it.name == key }
        }
    }

    data class Rules(val suggestsHaltPlanning: Boolean)

    /** Null when the mode needs no coaching; halt planning is for whoever drives a private vehicle. */
    fun rulesFor(modeKey: String, role: Role): Rules? {
        val profile = TransportCatalog.profile(modeKey)
        if (profile.wellbeingIsBreak) return null
        return Rules(suggestsHaltPlanning = profile.isPrivateVehicle && role == Role.DRIVER)
    }

    /** Whoever is on a private vehicle or a cycle drives it; everyone else rides along. */
    fun defaultRole(modeKey: String): Role {
        val profile = TransportCatalog.profile(modeKey)
        return if (profile.isPrivateVehicle || profile.key == TransportCatalog.CYCLE.key) Role.DRIVER else Role.PASSENGER
    }
}
