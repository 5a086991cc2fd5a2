/*
 * Formats times of day for display. The 12- or 24-hour choice follows [TimeFmt.preference]; AUTO
 * follows the default locale's short time format.
 */
package com.pellevio.app.core

import com.pellevio.app.domain.ClockPreference
import com.pellevio.app.domain.ClockStyle
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Clock formatting in the device's time zone. */
object TimeFmt {
    /** The user's clock setting; set from KoodeSettings.clockPreference. */
    @Volatile var preference: ClockPreference = ClockPreference.DEFAULT

    private fun style(): ClockStyle = ClockStyle.fromKey(preference.key)
        ?: if ((DateFormat.getTimeInstance(DateFormat.SHORT) as? SimpleDateFormat)?.toPattern()
                ?.contains('H') == true) ClockStyle.TWENTY_FOUR_HOUR else ClockStyle.TWELVE_HOUR

    /** "6:55 PM" or "18:55". */
    fun clock(ms: Long): String = SimpleDateFormat(
        if (style() == ClockStyle.TWELVE_HOUR) "h:mm a" else "HH:mm", Locale.getDefault()).format(Date(ms))

    /** [clock], prefixed with the day when [ms] falls on another day than [nowMs]. */
    fun clockWithDay(ms: Long, nowMs: Long): String {
        fun day(t: Long) = Calendar.getInstance().apply { timeInMillis = t }
            .let { it.get(Calendar.YEAR) * 400 + it.get(Calendar.DAY_OF_YEAR) }
        val cal = Calendar.getInstance().apply { timeInMillis = nowMs; add(Calendar.DAY_OF_YEAR, 1) }
        return when (day(ms)) {
            day(nowMs) -> clock(ms)
            day(cal.timeInMillis) -> "tomorrow ${clock(ms)}"
            day(cal.apply { add(Calendar.DAY_OF_YEAR, -2) }.timeInMillis) -> "yesterday ${clock(ms)}"
            else -> SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(Date(ms)) + " " + clock(ms)
        }
    }
}
