/*
 * Receives window-focus values. On each true value while SharedPlaceInbox is awaiting, it reads
 * the clipboard text and passes it to the inbox.
 */
package com.pellevio.app.ui.components

import androidx.compose.ui.platform.ClipboardManager
import com.pellevio.app.ui.SharedPlaceInbox
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/** When the window regains focus while a shared place is awaited, hands the clipboard text to the inbox. */
internal class ClipboardReturnCollector(
    private val scope: CoroutineScope,
    private val clipboard: ClipboardManager,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value && SharedPlaceInbox.isAwaiting) {
            // A clipboard read that throws, or an empty clipboard, hands null to the inbox instead
            // of ending collection.
            SharedPlaceInbox.acceptReturnedClip(runCatching { clipboard.getText()?.text }.getOrNull())
        }
    }
}
