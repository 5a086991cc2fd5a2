/*
 * Turns the window's focus state into a flow and hands each value to ClipboardReturnCollector. It
 * suspends until the calling coroutine is cancelled.
 */
package com.pellevio.app.ui.components

import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.WindowInfo
import kotlinx.coroutines.CoroutineScope

/** Watch the window-focus flow and forward each transition to the collector. */
internal suspend fun watchWindowFocus(
    scope: CoroutineScope,
    windowInfo: WindowInfo,
    clipboard: ClipboardManager,
) {
    // snapshotFlow emits the current value first and afterwards only on change, so equal reads do
    // not trigger repeated clipboard reads.
    snapshotFlow { windowInfo.isWindowFocused }
        .collect(ClipboardReturnCollector(scope, clipboard))
}
