/*
 * Starts MapLibre once before anything draws a map or takes a snapshot.
 */
package com.pellevio.app.ui.map

import android.content.Context
import org.maplibre.android.MapLibre

/** MapLibre must be initialised with the application context before its first use. */
fun ensureMapLibre(context: Context) {
    MapLibre.getInstance(context.applicationContext)
}
