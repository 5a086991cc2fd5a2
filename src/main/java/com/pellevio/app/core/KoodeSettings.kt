/*
 * Holds the user's journey, appearance, formatting, privacy and toll preferences as one immutable
 * value, with defaults used for any field not given. Because every field is a val, a change means
 * building a new instance, for example with copy(). The theme is a plain string that must match
 * one of the companion's constants.
 */
package com.pellevio.app.core

import com.pellevio.app.domain.ClockPreference
import com.pellevio.app.domain.UnitPreference

/**
 * User preferences for Koode.
 */
data class KoodeSettings(
    // Journey behaviour
    val locationCadence: LocationCadence = LocationCadence.DEFAULT,
    val viewerRefresh: ViewerRefresh = ViewerRefresh.DEFAULT,
    val batterySaverBelowPct: Int = 20,
    val keepScreenOnDuringJourney: Boolean = false,
    val hapticFeedback: Boolean = true,
    val checkForUpdates: Boolean = true,
    // Appearance: one of THEME_SYSTEM, THEME_LIGHT, THEME_DARK.
    val themeMode: String = THEME_SYSTEM,
    // Units & formatting
    val unitPreference: UnitPreference = UnitPreference.DEFAULT,
    /** Empty = no currency chosen. */
    val currencyCode: String = "",
    val clockPreference: ClockPreference = ClockPreference.DEFAULT,
    /** Empty = no country override. */
    val countryOverride: String = "",
    // Privacy
    /** Last accepted privacy policy version; 0 = never. */
    val privacyAcceptedVersion: Int = 0,
    val shareTimelineOnWhatsApp: Boolean = false,
    // Toll
    val tollDetectionEnabled: Boolean = true,
) {
    /**
     * Nothing in the class checks themeMode against these values, so any other string is stored as
     * given.
     */
    companion object {
        const val THEME_SYSTEM = "SYSTEM"
        const val THEME_LIGHT = "LIGHT"
        const val THEME_DARK = "DARK"
    }
}
