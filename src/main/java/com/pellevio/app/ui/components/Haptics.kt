/*
 * Resolves haptic feedback: a host-provided instance from LocalHaptics wins, otherwise a
 * KoodeHaptics built on the current view is remembered and rebuilt only when that view changes.
 */
package com.pellevio.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalView

/** Host-provided haptic feedback; when absent, a view-backed instance is remembered. */
val LocalHaptics = staticCompositionLocalOf<KoodeHaptics?> { null }

@Composable
fun rememberHaptics(): KoodeHaptics {
    val fromHost = LocalHaptics.current
    val view = LocalView.current
    return fromHost ?: remember(view) { KoodeHaptics(view, true) }
}
