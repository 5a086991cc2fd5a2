/*
 * The currencies offered first in the currency picker.
 */
package com.pellevio.app.domain

/** Currency choices. */
object MoneyFormat {
    /** ISO 4217 codes. */
    val COMMON_CODES: List<String> = listOf("INR", "USD", "EUR", "GBP", "AED", "SGD", "AUD", "CAD", "JPY")
}
