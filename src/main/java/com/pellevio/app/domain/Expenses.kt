/*
 * Expense categories (with the fare category of each mode), the expense prompts a trip raises at
 * its stops and rides, and when it is safe to ask: never while the traveller drives and moves.
 */
package com.pellevio.app.domain

/** Expense categories, prompts and their wording. */
object Expenses {

    enum class Category(val emoji: String) {
        FUEL("⛽"), TOLL("🛣️"), PARKING("🅿️"),
        CAB_FARE("🚕"), AUTO_FARE("🛺"), BIKE_TAXI_FARE("🛵"), BUS_FARE("🚌"),
        METRO_FARE("🚇"), TRAIN_FARE("🚆"), FERRY_FARE("⛴️"), FLIGHT_FARE("✈️"),
        FOOD("🍽️"), STAY("🏨"), OTHER("🧾");

        companion object {
            /** The category a ride of this mode is paid under; null for walking and cycling. */
            fun fareFor(profileKey: String): Category? = when (TransportCatalog.profile(profileKey).key) {
                TransportCatalog.CAR.key, TransportCatalog.BIKE.key -> FUEL
                TransportCatalog.CAB.key -> CAB_FARE
                TransportCatalog.AUTO.key -> AUTO_FARE
                TransportCatalog.BIKE_TAXI.key -> BIKE_TAXI_FARE
                TransportCatalog.BUS.key -> BUS_FARE
                TransportCatalog.METRO.key -> METRO_FARE
                TransportCatalog.TRAIN.key -> TRAIN_FARE
                TransportCatalog.FERRY.key, TransportCatalog.SHIP.key -> FERRY_FARE
                TransportCatalog.FLIGHT.key -> FLIGHT_FARE
                else -> null
            }
        }
    }

    /** PENDING waits for an answer, DEFERRED was put off to the review; the others are answered. */
    enum class Status { PENDING, DEFERRED, RECORDED, NONE_SPENT }

    /** A moment where money was likely spent, e.g. a fuel stop or the end of a cab ride. */
    data class Opportunity(val id: String, val category: Category, val label: String, val status: Status) {
        val open: Boolean get() = status == Status.PENDING || status == Status.DEFERRED
    }

    /** A driver is never asked while moving. */
    fun safeToAsk(isDriver: Boolean, moving: Boolean): Boolean = !(isDriver && moving)

    fun question(opportunity: Opportunity): String = when (opportunity.category) {
        Category.FUEL -> "Did you fill up?"
        Category.TOLL -> "How much was the toll?"
        Category.PARKING -> "Did you pay for parking?"
        Category.FOOD -> "Did you spend on food?"
        Category.STAY -> "What did the stay cost?"
        Category.OTHER -> "Did you spend anything here?"
        else -> "What was the fare?"
    }
}
