package com.pellevio.app.ui.screens

/** Minimal event snapshot for the timeline (date + payload, no Android deps). */
data class TimelineEvent(
    val id: String?,
    val type: String,
    val timeMs: Long,
    val payload: Map<String, Any?>,
)
