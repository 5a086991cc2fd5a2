/*
 * Keeps KoodeSettings in private shared preferences, one key per field, and publishes the current
 * value as a StateFlow; update stores the changed value and publishes it, so it survives a
 * restart of the app.
 */
package com.pellevio.app.core

import android.content.Context
import android.content.SharedPreferences
import com.pellevio.app.domain.ClockPreference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Each instance reads its own copy of the stored settings when it is built, so an instance sees
 * only the changes made through it.
 */
class SettingsStore(context: Context) {
    /**
     * This must be declared before _state, because read() runs during construction and needs prefs
     * already assigned.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    /**
     * Seeded from the stored values, so collectors see the saved settings from their first value.
     */
    private val _state = MutableStateFlow(read())
    val state: StateFlow<KoodeSettings> = _state

    /** Applies [change] to the current settings, stores the result and publishes it. */
    fun update(change: (KoodeSettings) -> KoodeSettings) {
        // The change gets the published value, not a fresh read from preferences.
        val next = change(_state.value)
        // commit() writes synchronously, so the new value is on disk before any collector sees it.
        write(next)
        _state.value = next
    }

    /** Forgets every stored setting; the defaults apply again. */
    fun clear() {
        // Removes every key in this preferences file, so the next read() falls back to the
        // KoodeSettings defaults field by field.
        prefs.edit().clear().commit()
        _state.value = KoodeSettings()
    }

    /**
     * A key that was never written gives the default from a fresh KoodeSettings, so a field added
     * later loads its default until the first update.
     */
    private fun read(): KoodeSettings {
        val d = KoodeSettings()
        return KoodeSettings(
            locationCadence = enumOr(prefs.getString("locationCadence", null), d.locationCadence),
            viewerRefresh = enumOr(prefs.getString("viewerRefresh", null), d.viewerRefresh),
            batterySaverBelowPct = prefs.getInt("batterySaverBelowPct", d.batterySaverBelowPct),
            keepScreenOnDuringJourney = prefs.getBoolean("keepScreenOnDuringJourney", d.keepScreenOnDuringJourney),
            hapticFeedback = prefs.getBoolean("hapticFeedback", d.hapticFeedback),
            checkForUpdates = prefs.getBoolean("checkForUpdates", d.checkForUpdates),
            themeMode = prefs.getString("themeMode", null) ?: d.themeMode,
            unitPreference = enumOr(prefs.getString("unitPreference", null), d.unitPreference),
            currencyCode = prefs.getString("currencyCode", null) ?: d.currencyCode,
            clockPreference = ClockPreference.fromKey(prefs.getString("clockPreference", null)),
            countryOverride = prefs.getString("countryOverride", null) ?: d.countryOverride,
            privacyAcceptedVersion = prefs.getInt("privacyAcceptedVersion", d.privacyAcceptedVersion),
            shareTimelineOnWhatsApp = prefs.getBoolean("shareTimelineOnWhatsApp", d.shareTimelineOnWhatsApp),
            tollDetectionEnabled = prefs.getBoolean("tollDetectionEnabled", d.tollDetectionEnabled),
        )
    }

    /**
     * Writes all fields on every update, not just the changed one, in one synchronous commit.
     */
    private fun write(s: KoodeSettings) {
        prefs.edit()
            .putString("locationCadence", s.locationCadence.name)
            .putString("viewerRefresh", s.viewerRefresh.name)
            .putInt("batterySaverBelowPct", s.batterySaverBelowPct)
            .putBoolean("keepScreenOnDuringJourney", s.keepScreenOnDuringJourney)
            .putBoolean("hapticFeedback", s.hapticFeedback)
            .putBoolean("checkForUpdates", s.checkForUpdates)
            .putString("themeMode", s.themeMode)
            .putString("unitPreference", s.unitPreference.name)
            .putString("currencyCode", s.currencyCode)
            .putString("clockPreference", s.clockPreference.key)
            .putString("countryOverride", s.countryOverride)
            .putInt("privacyAcceptedVersion", s.privacyAcceptedVersion)
            .putBoolean("shareTimelineOnWhatsApp", s.shareTimelineOnWhatsApp)
            .putBoolean("tollDetectionEnabled", s.tollDetectionEnabled)
            .commit()
    }

    /**
     * Matches the stored name exactly against the enum constants; a null or unmatched name gives
     * fallback, and a stored "SAVER" gives LocationCadence.SAVER.
     */
    private inline fun <reified E : Enum<E>> enumOr(name: String?, fallback: E): E =
        enumValues<E>().firstOrNull { it.name == name } ?: fallback

    private companion object {
        /**
         * This preferences file holds only these settings, so clear() wipes nothing else.
         */
        const val PREFS = "koode_settings"
    }
}
