/*
 * The kinds of halt a traveller can log and how long they expect it to last, with the wording of
 * the halt dialog's confirm button.
 */
package com.pellevio.app.domain

/** Halt types and durations. */
object Halts {

    enum class Type(val label: String, val emoji: String) {
        FOOD("Food", "🍽️"), TOILET("Toilet", "🚻"), FUEL("Fuel", "⛽"),
        REST("Rest", "😌"), STAY("Overnight", "🏨"), OTHER("Other", "📍"),
    }

    enum class Duration(val label: String, val minutes: Int) {
        MIN_15("15 min", 15), MIN_30("30 min", 30), HOUR_1("1 hour", 60), HOUR_2("2 hours", 120),
    }

    fun confirmLabel(duration: Duration?): String =
        if (duration == null) "Start halt" else "Halt for ${duration.label}"
}
