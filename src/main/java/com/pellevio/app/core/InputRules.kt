/*
 * Filters what users type into names, notes, codes and amounts, as they type and before storing.
 */
package com.pellevio.app.core

/** Typed-text filters. */
object InputRules {
    /** Longest name or note kept. */
    const val MAX_ITEM = 80

    /** Free text while typing: control characters dropped, at most [MAX_ITEM] characters. */
    fun itemText(raw: String): String = raw.filterNot { it.isISOControl() }.take(MAX_ITEM)

    /** Free text to store: as [itemText], trimmed, inner runs of spaces made one. */
    fun itemTextForStorage(raw: String): String = itemText(raw).trim().replace(Regex("\\s+"), " ")

    fun digits(raw: String): String = raw.filter { it in '0'..'9' }

    fun alnum(raw: String): String = raw.filter { it in '0'..'9' || it in 'a'..'z' || it in 'A'..'Z' }

    /** An amount while typing: digits with one decimal point ("," taken as one) and at most two decimals. */
    fun amountText(raw: String): String {
        val s = raw.replace(',', '.').filter { it in '0'..'9' || it == '.' }
        val dot = s.indexOf('.')
        if (dot < 0) return s.take(9)
        return s.take(dot).take(9) + "." + s.substring(dot + 1).replace(".", "").take(2)
    }
}
