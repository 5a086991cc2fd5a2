/*
 * Holds one labelled duration in seconds, used as an entry in an ETA breakdown's component list.
 */
package com.pellevio.app.domain

data class EtaComponent(
    val label: String,
    val seconds: Long,
)
