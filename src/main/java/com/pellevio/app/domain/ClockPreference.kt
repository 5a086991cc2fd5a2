/*
 * Lists clock format choices with their stored keys and display labels.
 */
package com.pellevio.app.domain

/**
 * User preference for the clock format.
 */
enum class ClockPreference(val key: String, val label: String) {
    AUTO("AUTO", "Match my region"),
    TWELVE_HOUR("12", "12-hour (6:55 PM)"),
    TWENTY_FOUR_HOUR("24", "24-hour (18:55)")
    ;

    companion object {
        /**
         * Unknown or null keys fall back to AUTO.
         */
        fun fromKey(key: String?): ClockPreference = entries.firstOrNull { it.key == key } ?: DEFAULT
        val DEFAULT = AUTO
    }
}
