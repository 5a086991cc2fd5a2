/*
 * Holds the route strings for the settings pages, so every caller spells a page's route the same
 * way; each value must stay distinct, because a route string identifies exactly one page.
 */
package com.pellevio.app.ui.screens

/** Route keys of the settings pages; each page opens with its own header and a back arrow. */
object SettingsPage {
    const val DETECTION = "detection"
    const val UNITS = "units"
    const val RECORDING = "recording"
    const val CURRENCY = "currency"
    const val STORAGE = "storage"
    const val PRIVACY = "privacy"
    const val SHARED_DATA = "shared-data"
    const val SOS = "sos"
    /**
     * PLACES_CONTACTS is its own route, separate from PLACES and CONTACTS, so all three must keep
     * different strings.
     */
    const val PLACES_CONTACTS = "places-contacts"
    const val PLACES = "places"
    const val CONTACTS = "contacts"

    const val APPEARANCE = "appearance"
    const val NOTIFICATIONS = "notifications"
    const val SAFETY = "safety"
    const val JOURNEY = "journey"
    const val REGION = "region"
    const val PROFILE = "profile"
    const val VEHICLES = "vehicles"

    const val SHARING = "sharing"
    const val ABOUT = "about"
    const val LICENSES = "licenses"
}
