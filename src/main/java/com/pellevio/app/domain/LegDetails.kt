/*
 * Converts a leg's details between a flat string map and JSON text, dropping blank values in both
 * directions so an empty map and null JSON mean the same thing. lineOf and summaryOf both read the
 * stored JSON through fromJson, so malformed text yields no line and a summary built from an empty
 * map.
 */
package com.pellevio.app.domain

import org.json.JSONObject

/**
 * Helpers for a leg's details JSON. Values are kept as a flat string map
 * (see [TravelDetails]).
 */
object LegDetails {

    /** Drop blank values and serialize, or null when nothing is set. */
    fun toJson(values: Map<String, String>): String? =
        values.filterValues { it.isNotBlank() }
            .takeIf { it.isNotEmpty() }
            ?.let { JSONObject(it).toString() }

    /** Parse stored details JSON back to a map (blanks dropped; missing/invalid → empty). */
    fun fromJson(json: String?): Map<String, String> {
        if (json.isNullOrBlank()) return emptyMap()
        // Any parse failure becomes an empty map instead of an exception reaching the caller.
        return runCatching {
            val obj = JSONObject(json)
            buildMap {
                val keys = obj.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Each value is read as text, so a number stored under a key comes back as its
                    // string form.
                    val value = obj.optString(key, "")
                    if (value.isNotBlank()) put(key, value)
                }
            }
        }.getOrDefault(emptyMap())
    }

    /**
     * The line for a leg: its trimmed `operator` detail. Unknown modes and
     * rail legs have none.
     */
    fun lineOf(mode: String?, json: String?): String? {
        val kind = TransitNetwork.kindOf(mode) ?: return null
        // Rail legs return null before the JSON is parsed, even when an operator is stored.
        if (kind == TransitNetwork.Kind.RAIL) return null
        return fromJson(json)["operator"]?.trim()?.takeIf { it.isNotBlank() }
    }

    /** One-line summary of a leg's known details. */
    fun summaryOf(mode: String?, json: String?): String =
        TravelDetails.summary(mode, fromJson(json))
}
