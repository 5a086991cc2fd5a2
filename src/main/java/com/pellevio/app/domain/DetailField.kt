/*
 * One field of a leg's travel details form: its key in the details map, its label, the choices
 * when it is a choice field, and how typed text is filtered.
 */
package com.pellevio.app.domain

/** A travel detail field; a field with [options] is a choice field. */
data class DetailField(
    val key: String,
    val label: String,
    val options: List<String> = emptyList(),
    val required: Boolean = false,
    val hint: String? = null,
    val digitsOnly: Boolean = false,
    val alphanumeric: Boolean = false,
    val uppercase: Boolean = false,
) {
    val isChoice: Boolean get() = options.isNotEmpty()
}
