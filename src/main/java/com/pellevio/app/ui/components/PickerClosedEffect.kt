/*
 * Effect cleanup that marks the shared inbox's picker as closed when the effect is disposed.
 */
package com.pellevio.app.ui.components

import androidx.compose.runtime.DisposableEffectResult
import com.pellevio.app.ui.SharedPlaceInbox

internal class PickerClosedEffect : DisposableEffectResult {
    override fun dispose() {
        SharedPlaceInbox.pickerOpen = false
    }
}
