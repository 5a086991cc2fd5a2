/*
 * Display names that screens show for keys kept in the data, such as a transport mode's key.
 */
package com.pellevio.app.ui

import com.pellevio.app.domain.TransportCatalog

object Names {
    /** "Car", "Metro", "Bike taxi"; an unknown key gives the catalogue's fallback. */
    fun mode(key: String?): String = TransportCatalog.label(key)
}
