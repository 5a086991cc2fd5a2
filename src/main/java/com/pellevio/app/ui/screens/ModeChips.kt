/*
 * Lays out one switch chip for each commute mode other than the current profile, then a final
 * editor chip, all placed into the caller's flow row.
 */
package com.pellevio.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.pellevio.app.R
import com.pellevio.app.domain.TransportCatalog
import com.pellevio.app.domain.TransportProfile
import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.Names
import com.pellevio.app.ui.components.KoodeArt
import com.pellevio.app.ui.components.KoodeChip

/** Chips for the other commute modes, switching through `vm.quickSwitch(key)`.
 * The trailing "other" chip sets [showEdit] to open the mode editor. */
@Composable
internal fun androidx.compose.foundation.layout.FlowRowScope.ModeChips(
    profile: TransportProfile, vm: DriverVm,
    showEdit: androidx.compose.runtime.MutableState<Boolean>,
) {
    // The key filter drops only the active mode: if the catalog holds four modes including the
    // current one, three chips appear in catalog order, each with its click lambda remembered per
    // view model and mode.
    TransportCatalog.COMMUTE.filter { it.key != profile.key }.forEach { other ->
        KoodeChip(
            label = Names.mode(other.key),
            selected = false,
            illustration = KoodeArt.mode(other.key),
            onClick = remember(vm, other) { { vm.quickSwitch(other.key) } },
        )
    }
    // Always shown last, even when no other modes remain; its lambda is remembered without keys,
    // so it keeps the showEdit state captured on first composition.
    KoodeChip(
        label = stringResource(R.string.t_other_6e6a6),
        selected = false,
        icon = "⋯",
        onClick = remember { { showEdit.value = true } },
    )
}
