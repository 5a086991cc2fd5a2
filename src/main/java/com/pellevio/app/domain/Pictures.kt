/*
 * Names the illustration (art_<name>) for a mode, an event or a place; ui.components.KoodeArt
 * turns a name into a drawable. Null means there is no picture.
 */
package com.pellevio.app.domain

/** Picture names for modes, events and places. */
object Pictures {

    /** "car", "bike-taxi" ... for a catalog mode key. */
    fun mode(key: String?): String? =
        key?.takeIf { k -> TransportCatalog.ALL.any { it.key == k } }?.lowercase()?.replace('_', '-')

    /** The side-view picture, which only the metro has. */
    fun side(key: String?): String? = if (key == TransportCatalog.METRO.key) "metro-side" else null

    /** Every mode picture in the sheet faces right. */
    fun modeFacesLeft(key: String?): Boolean = false

    fun event(type: String, payload: Map<String, Any?>): String? = when (type) {
        EventTypes.WATER_REPORTED -> "water"
        EventTypes.FOOD_REPORTED, EventTypes.SNACK_REPORTED, EventTypes.TEA_COFFEE_REPORTED -> "food"
        EventTypes.TOILET_REPORTED -> "toilet"
        EventTypes.REST_REPORTED, EventTypes.BREAK_CHECKPOINT -> "rest"
        EventTypes.FUEL_STOP, EventTypes.CHARGE_STOP -> "fuel"
        EventTypes.OVERNIGHT_CONFIRMED -> "stay"
        EventTypes.TRIP_STARTED -> "home"
        EventTypes.ARRIVAL_DETECTED, EventTypes.TRIP_COMPLETED -> "building"
        EventTypes.HALT_CONFIRMED -> when (payload["type"]) {
            Halts.Type.FOOD.name -> "restaurant"; Halts.Type.TOILET.name -> "toilet"
            Halts.Type.FUEL.name -> "fuel"; Halts.Type.STAY.name -> "stay"; else -> "rest"
        }
        EventTypes.LEG_STARTED, EventTypes.TRAVEL_MODE_CHANGED, EventTypes.BOARDED -> mode(payload["mode"] as? String)
        else -> null
    }

    /** A picture guessed from a place's name, e.g. "Home" or "Hotel Sea View". */
    fun place(name: String): String? {
        val n = name.lowercase()
        return when {
            "home" in n -> "home"
            listOf("hotel", "inn", "lodge", "resort", "hostel").any { it in n } -> "stay"
            listOf("restaurant", "cafe", "café", "dhaba", "food").any { it in n } -> "restaurant"
            listOf("petrol", "fuel", "gas station").any { it in n } -> "fuel"
            listOf("airport", "terminal").any { it in n } -> "flight"
            "metro" in n -> "metro"
            "station" in n -> "train"
            else -> null
        }
    }
}
