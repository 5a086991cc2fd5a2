/*
 * Formats amounts of money in the user's currency; an empty code means the currency of the
 * default locale.
 */
package com.pellevio.app.domain

import java.text.NumberFormat
import java.util.Currency

/** Money formatting for one currency. */
class Measures(private val currencyCode: String) {
    /** "₹1,250.00", "$12.50". */
    fun money(amount: Double): String = NumberFormat.getCurrencyInstance().apply {
        if (currencyCode.isNotBlank()) currency = Currency.getInstance(currencyCode)
    }.format(amount)
}
