/*
 * The points of the privacy notice shown on the welcome screen.
 */
package com.pellevio.app.domain

/** Privacy notice points, in display order. */
object PrivacyNotice {
    /** [picture] names an illustration (see Pictures); [glyph] stands in when there is none. */
    data class Point(val picture: String?, val glyph: String, val title: String, val body: String)

    val POINTS: List<Point> = listOf(
        Point(null, "📍", "Location only during a journey",
            "Recording starts when you start a journey and stops when it ends."),
        Point(null, "🔑", "Only people you let in can follow",
            "Followers need the journey number with its passcode, or your approval."),
        Point("home", "🏠", "Your history stays on this phone",
            "Past journeys, places and expenses are kept here, not in an account."),
        Point(null, "🗑️", "Erase everything at any time",
            "Settings → Privacy removes all of it from this phone."),
    )
}
