/*
 * Converts an event's payload between its stored JSON text and a plain map, in which nested JSON
 * objects and arrays become maps and lists and JSON null becomes null.
 */
package com.pellevio.app.data

import org.json.JSONArray
import org.json.JSONObject

object EventCodec {
    /** The payload as a map; null, blank or unreadable JSON gives an empty map. */
    fun payloadFromJson(json: String?): Map<String, Any?> {
        if (json.isNullOrBlank()) return emptyMap()
        @Suppress("UNCHECKED_CAST")
        return runCatching { plain(JSONObject(json)) as Map<String, Any?> }.getOrDefault(emptyMap())
    }

    /** The payload as JSON text; null values stay as JSON null. */
    fun toJson(payload: Map<String, Any?>): String = JSONObject(payload).toString()

    /** A value read by org.json as plain Kotlin: maps, lists, numbers, strings, booleans and null. */
    internal fun plain(v: Any?): Any? = when (v) {
        is JSONObject -> v.keys().asSequence().associateWith { plain(v.opt(it)) }
        is JSONArray -> List(v.length()) { plain(v.opt(it)) }
        JSONObject.NULL -> null
        else -> v
    }
}
