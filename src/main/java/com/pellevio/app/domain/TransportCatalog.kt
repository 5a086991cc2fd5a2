/*
 * Lists every transport mode the app knows as a TransportProfile, keyed by the stored mode string.
 * Any unknown or null mode resolves to the car profile, the trips' default mode.
 */
package com.pellevio.app.domain

import com.pellevio.app.core.LocationCadence

/** The transport profiles, in the order pickers show them. */
object TransportCatalog {

    /**
     * Chips for scheduled transit. JourneyAnalytics pairs TRANSIT_HALTED with TRANSIT_RESUMED, so
     * tapping "Halted" and then "Moving again" opens and closes one stop period in the journey
     * report.
     */
    private val TRANSIT_ACTIONS = listOf(
        QuickAction("Boarded", "🚏", EventTypes.BOARDED, "Boarded"),
        QuickAction("Halted", "⏸️", EventTypes.TRANSIT_HALTED, "Halted on the way"),
        QuickAction("Moving again", "▶️", EventTypes.TRANSIT_RESUMED, "Moving again"),
        QuickAction("Got off", "🚶", EventTypes.DEBOARDED, "Got off"),
    )
    /**
     * Chips for hired rides: only boarding and getting off, in ride wording. No halt pair is
     * offered, so these chips never open a stop period in the report.
     */
    private val RIDE_ACTIONS = listOf(
        QuickAction("Picked up", "🙋", EventTypes.BOARDED, "Picked up"),
        QuickAction("Dropped off", "🏁", EventTypes.DEBOARDED, "Dropped off"),
    )

    /**
     * Builds a TransportProfile by passing every argument in the same position. The five booleans
     * (private, road, stops, breakRhythm, offline) share one type, so a swapped pair in a profile
     * below would still compile; keep the order exactly as declared here.
     */
    private fun p(
        key: String, label: String, emoji: String, private: Boolean, road: Boolean, stops: Boolean,
        breakRhythm: Boolean, offline: Boolean, cadence: LocationCadence, actions: List<QuickAction>,
        suffix: String, boarding: String,
    ) = TransportProfile(key, label, emoji, private, road, stops, breakRhythm, offline, cadence, actions,
        suffix, boarding)

    /**
     * ModeSense matches WALK by key and hints RIDING when riding pace shows. With road false, walk
     * never gets the ON_FOOT hint.
     */
    val WALK = p("WALK", "Walk", "🚶", false, false, false, false, false, LocationCadence.FREQUENT,
        emptyList(), "on foot", "Starting point")
    val CYCLE = p("CYCLE", "Cycle", "🚲", false, false, true, false, false, LocationCadence.FREQUENT,
        emptyList(), "by cycle", "Starting point")
    val BIKE = p("BIKE", "Bike", "🏍️", true, true, true, false, false, LocationCadence.DEFAULT,
        emptyList(), "by bike", "Parking")
    /**
     * CAR is also the fallback of profile(), so unknown or null modes take these flags and this
     * wording.
     */
    val CAR = p("CAR", "Car", "🚗", true, true, true, false, false, LocationCadence.DEFAULT,
        emptyList(), "by car", "Parking")
    val CAB = p("CAB", "Cab", "🚕", false, true, false, true, false, LocationCadence.DEFAULT,
        RIDE_ACTIONS, "by cab", "Pickup point")
    val AUTO = p("AUTO", "Auto", "🛺", false, true, false, true, false, LocationCadence.DEFAULT,
        RIDE_ACTIONS, "by auto", "Pickup point")
    val BIKE_TAXI = p("BIKE_TAXI", "Bike taxi", "🛵", false, true, false, true, false,
        LocationCadence.DEFAULT, RIDE_ACTIONS, "by bike taxi", "Pickup point")
    val BUS = p("BUS", "Bus", "🚌", false, true, false, true, false, LocationCadence.DEFAULT,
        TRANSIT_ACTIONS, "by bus", "Bus stop")
    /**
     * METRO is the only mode with a side picture (Pictures.side), and kindOf maps it to the METRO
     * network.
     */
    val METRO = p("METRO", "Metro", "🚇", false, false, false, true, true, LocationCadence.DEFAULT,
        TRANSIT_ACTIONS, "by metro", "Station")
    val TRAIN = p("TRAIN", "Train", "🚆", false, false, false, true, true, LocationCadence.SAVER,
        TRANSIT_ACTIONS, "by train", "Station")
    val FERRY = p("FERRY", "Ferry", "⛴️", false, false, false, true, true, LocationCadence.SAVER,
        TRANSIT_ACTIONS, "by ferry", "Jetty")
    val SHIP = p("SHIP", "Ship", "🚢", false, false, false, true, true, LocationCadence.SAVER,
        TRANSIT_ACTIONS, "by ship", "Port")
    /**
     * Flight keeps only "Boarded" and "Got off": halting and resuming are filtered out of the
     * transit chips.
     */
    val FLIGHT = p("FLIGHT", "Flight", "✈️", false, false, false, true, true, LocationCadence.SAVER,
        TRANSIT_ACTIONS.filter { it.eventType != EventTypes.TRANSIT_HALTED && it.eventType != EventTypes.TRANSIT_RESUMED },
        "by air", "Airport")

    /** Every mode, in picker order. */
    val ALL: List<TransportProfile> =
        listOf(WALK, CYCLE, BIKE, CAR, CAB, AUTO, BIKE_TAXI, BUS, METRO, TRAIN, FERRY, SHIP, FLIGHT)

    /** The everyday in-city modes offered for a quick switch. */
    val COMMUTE: List<TransportProfile> = listOf(WALK, CAB, AUTO, BIKE_TAXI, BUS, METRO)

    /** The profile for a stored mode key; unknown or null gives [CAR]. */
    fun profile(mode: String?): TransportProfile = ALL.firstOrNull { it.key == mode } ?: CAR

    /**
     * Goes through profile(), so an unknown key shows "Car".
     */
    fun label(mode: String?): String = profile(mode).label

    /**
     * Falls back to the car emoji the same way.
     */
    fun emoji(key: String?): String = profile(key).emoji
}
