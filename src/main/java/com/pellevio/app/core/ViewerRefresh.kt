/*
 * Lists how often a follower's view of a journey refreshes, with a chip label and a one-line summary.
 */
package com.pellevio.app.core

/** Follower refresh interval choices. */
enum class ViewerRefresh(val label: String, val summary: String) {
    LIVE("Live", "Followers see each new location as soon as it arrives."),
    NORMAL("Normal", "Followers' view refreshes about every 30 seconds."),
    SAVER("Saver", "Followers' view refreshes every few minutes, to save data and battery."),
    ;

    companion object {
        val DEFAULT = NORMAL
    }
}
