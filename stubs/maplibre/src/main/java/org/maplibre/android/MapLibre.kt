/*
 * Stand-in for MapLibre Android (a native map renderer that cannot run on the JVM here): only the
 * members the app calls. MapLibre.getInstance does nothing but hand back the one instance.
 */
package org.maplibre.android

import android.content.Context

/** Stand-in of the library's entry point. */
class MapLibre private constructor() {
    companion object {
        private val instance = MapLibre()

        @JvmStatic
        fun getInstance(context: Context): MapLibre = instance
    }
}
