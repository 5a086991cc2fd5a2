/*
 * Display model for one timeline row. A row counts as editable only with both an eventId and a
 * type listed in EventTypes.USER_EDITABLE.
 */
package com.pellevio.app.ui.screens

import androidx.annotation.DrawableRes
import com.pellevio.app.domain.EventTypes

/** Display model for a timeline row. */
data class TimelineItem(
    val timeMs: Long,
    val emoji: String,
    val label: String,
    val detail: String?,
    /** Optional drawable artwork for the row. */
    @DrawableRes val art: Int? = null,
    val eventId: String? = null,
    val type: String? = null,
    val payload: Map<String, Any> = emptyMap(),
) {
    val editable: Boolean get() = eventId != null && type != null && EventTypes.USER_EDITABLE.contains(type)
    /**
     * This is null unless the type is BREAK_CHECKPOINT and the payload's breakId is a String.
     */
    val breakId: String? get() = (payload["breakId"] as? String).takeIf { type == EventTypes.BREAK_CHECKPOINT }
}
