/*
 * Maps uppercase country codes to sets of "lat,lng" grid-cell keys and answers which countries lie
 * at or beside a position. parse builds the map from JSON, cellOf turns coordinates into the same
 * key format, and near checks nine surrounding keys against every country.
 */
package com.pellevio.app.domain

import org.json.JSONObject

/**
 * Grid of country cells.
 * Cell = floor(lat) x floor(lng) (~1 degree).
 */
class CountryGrid(private val cells: Map<String, Set<String>>) {

    val countries: Set<String> get() = cells.keys

    /** Countries whose cells contain this position's cell or one of its eight neighbours. */
    fun near(lat: Double, lng: Double): List<String> {
        // Example: (48.9, 2.3) gives cell (48, 2) and key "48,2"; the centre key comes first, so
        // its countries lead the distinct result.
        val (cx, cy) = cellOf(lat, lng)
        val keys = buildList {
            add(cx to cy)
            for (dx in -1..1) for (dy in -1..1) {
                if (dx != 0 || dy != 0) add((cx + dx) to wrap(cy + dy))
            }
        }.map { (x, y) -> "$x,$y" }
        return keys.flatMap { key ->
            cells.filter { key in it.value }.keys.sorted()
        }.distinct()
    }

    companion object {
        val EMPTY = CountryGrid(emptyMap())

        /**
         * Longitude cells are wrapped, so 180 becomes -180 and -181 becomes 179; latitude is only
         * floored.
         */
        fun cellOf(lat: Double, lng: Double): Pair<Int, Int> =
            kotlin.math.floor(lat).toInt() to wrap(kotlin.math.floor(lng).toInt())

        /** Wraps a longitude cell into [-180, 180). */
        private fun wrap(x: Int): Int = ((x + 180) % 360 + 360) % 360 - 180

        /**
         * Null text or any JSON error yields EMPTY; countries lacking a cells array are skipped,
         * and codes differing only in case overwrite each other.
         */
        fun parse(text: String?): CountryGrid = runCatching {
            if (text == null) return EMPTY
            val root = JSONObject(text).getJSONObject("countries")
            val map = HashMap<String, Set<String>>()
            for (iso in root.keys()) {
                val arr = root.getJSONObject(iso).optJSONArray("cells") ?: continue
                map[iso.uppercase()] = (0 until arr.length()).map { arr.getString(it) }.toSet()
            }
            CountryGrid(map)
        }.getOrDefault(EMPTY)
    }
}
