/*
 * Maps string keys to drawable resource ids. Every lookup first passes its key through Pictures to
 * get a file name, then looks that name up in FILES. A key yields a drawable only when both steps
 * succeed.
 */
package com.pellevio.app.ui.components

import com.pellevio.app.R
import com.pellevio.app.domain.Pictures

/**
 * The pixel-art illustrations, `drawable/art_*.png`.
 *
 * Keys mirror [com.pellevio.app.domain.Pictures].
 */
object KoodeArt {

    // key → drawable.
    private val FILES = mapOf(
        "home" to R.drawable.art_home,
        "building" to R.drawable.art_building, "stay" to R.drawable.art_stay,
        "restaurant" to R.drawable.art_restaurant, "toilet" to R.drawable.art_toilet,
        "fuel" to R.drawable.art_fuel,
        "walk" to R.drawable.art_walk, "food" to R.drawable.art_food,
        "water" to R.drawable.art_water, "rest" to R.drawable.art_rest,
        "car" to R.drawable.art_car, "bike" to R.drawable.art_bike,
        "cab" to R.drawable.art_cab, "auto" to R.drawable.art_auto,
        "metro" to R.drawable.art_metro, "train" to R.drawable.art_train,
        "bus" to R.drawable.art_bus, "flight" to R.drawable.art_flight,
        "ship" to R.drawable.art_ship, "cycle" to R.drawable.art_cycle,
        "ferry" to R.drawable.art_ferry, "cruise" to R.drawable.art_cruise,
        "metro-side" to R.drawable.art_metro_side, "bike-taxi" to R.drawable.art_bike_taxi,
    )

    /**
     * These fixed ids reuse the walk and stay drawables directly, without going through Pictures
     * or FILES.
     */
    val traveller = R.drawable.art_walk
    val stay = R.drawable.art_stay

    /**
     * A null name, or one absent from FILES, gives null rather than throwing.
     */
    fun file(name: String?): Int? = if (name != null) FILES[name] else null

    fun mode(key: String?): Int? = file(Pictures.mode(key))

    /** The side-view reel, where the sheet has one, else the portrait sticker. */
    fun ride(key: String?): Int? = file(Pictures.side(key)) ?: mode(key)

    /** Whether the mode's art faces left. */
    fun modeFacesLeft(key: String?): Boolean = Pictures.modeFacesLeft(key)

    /**
     * payload is only forwarded to Pictures.event. The empty default lets callers pass just the
     * type.
     */
    fun event(type: String, payload: Map<String, Any?> = emptyMap()): Int? =
        file(Pictures.event(type, payload))

    /**
     * Unlike the other lookups, this never returns null: a missing file falls back to the building
     * art.
     */
    fun place(name: String): Int = file(Pictures.place(name)) ?: R.drawable.art_building
}
