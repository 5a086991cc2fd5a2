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
}
