/*
 * Display data for one activity entry, together with its open action.
 */
package com.pellevio.app.ui.components

import androidx.compose.ui.graphics.Color

data class ActivityItem(
    val key: String, val title: String, val detail: String, val color: Color,
    val onOpen: () -> Unit,
)
