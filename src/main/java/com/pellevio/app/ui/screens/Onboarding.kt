/*
 * Keeps one welcome flag in private shared preferences: welcomeSeen reads it as false until
 * markWelcomeSeen stores true.
 */
package com.pellevio.app.ui.screens

import android.content.Context

/** Persisted "have I seen this?" flags for one-time onboarding. */
object Onboarding {
    private const val PREFS = "koode_onboarding"
    private const val KEY = "welcome_seen"

    fun welcomeSeen(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, false)

    fun markWelcomeSeen(context: Context) {
        // apply updates the in-memory value at once and writes it to disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, true).apply()
    }
}
