/*
 * Emits one chip per TransportCatalog.ALL profile, in catalog order, and marks a chip selected
 * when its key equals mode.value. A click only passes the key to onModeChosen, so the selection
 * moves only if the caller updates mode.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.pellevio.app.domain.TransportCatalog
import com.pellevio.app.ui.Names
import com.pellevio.app.ui.components.KoodeArt
import com.pellevio.app.ui.components.KoodeChip

// --- Mode picker chips: localized mode name with the mode's transport pictogram.
@Composable
internal fun FlowRowScope.TransportModeChips(
    onModeChosen: (String) -> Unit,
    mode: MutableState<String>,
) {
    TransportCatalog.ALL.forEach { profile ->
        val key = profile.key
        KoodeChip(
            label = Names.mode(key),
            selected = mode.value == key,
            onClick = { onModeChosen(key) },
            illustration = KoodeArt.mode(key),
        )
    }
}
