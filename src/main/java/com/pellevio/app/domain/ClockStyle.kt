/*
 * Holds the concrete 12- or 24-hour clock format, keyed by the same strings ClockPreference uses.
 */
package com.pellevio.app.domain

/** Resolved clock format; [fromKey] returns null for an unknown key. */
enum class ClockStyle(val key: String) {
    TWELVE_HOUR("12"),
    TWENTY_FOUR_HOUR("24"),
    ;
    companion object {
        fun fromKey(key: String?): ClockStyle? = entries.firstOrNull { it.key == key }
    }
}
