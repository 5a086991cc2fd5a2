/*
 * What differs by the country the app is used in: the privacy law it follows and the emergency
 * number the SOS countdown offers.
 */
package com.pellevio.app.domain

/** Country-specific rules. */
data class Market(val legal: LegalRegime, val emergencyNumber: String)

/** The known markets. */
object Markets {
    /** Used when no country is known: local privacy law and the GSM emergency number. */
    val GENERIC = Market(LegalRegime.OTHER, "112")

    private val EU = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
        "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
    )

    /** The market of an ISO 3166 country code; unknown or blank codes give [GENERIC]. */
    fun forCountry(code: String): Market = when (code.uppercase()) {
        "IN" -> Market(LegalRegime.INDIA_DPDP, "112")
        "GB" -> Market(LegalRegime.UK_GDPR, "999")
        "US" -> Market(LegalRegime.US_STATE, "911")
        "JP" -> Market(LegalRegime.JAPAN_APPI, "110")
        in EU -> Market(LegalRegime.GDPR, "112")
        else -> GENERIC
    }
}
