/*
 * Lists the privacy law regimes, each with a display label and a consent flag; every entry, OTHER
 * included, sets the flag to true, so every regime shows the consent screen.
 */
package com.pellevio.app.domain

/**
 * Privacy law regimes, each with a display label and whether a consent
 * screen is shown for it.
 */
enum class LegalRegime(val label: String, val needsConsentScreen: Boolean) {
    INDIA_DPDP("Digital Personal Data Protection Act (India)", true),
    GDPR("GDPR (EU/EEA)", true),
    UK_GDPR("UK GDPR", true),
    US_STATE("US state privacy laws (CCPA/CPRA and others)", true),
    JAPAN_APPI("Act on the Protection of Personal Information (Japan)", true),

    /** Any other region; still asks for consent. */
    OTHER("Local privacy law", true),
}
