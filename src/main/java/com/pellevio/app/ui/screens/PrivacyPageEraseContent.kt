/*
 * Shows a danger-coloured warning, a small gap and a row of two chips inside the caller's Column.
 * The three MutableState parameters are owned by the caller and are only written here. The erase
 * chip sets busy, closes the confirmation and starts vm.eraseEverything, whose completion lambda
 * clears busy and fills done with a message. The keep chip only closes the confirmation.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.pellevio.app.R
import com.pellevio.app.ui.SettingsVm
import com.pellevio.app.ui.components.KoodeChip
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.Spacing

/** Body of the "erase everything" confirmation group on the privacy page. */
@Composable
internal fun ColumnScope.PrivacyPageEraseContent(
    vm: SettingsVm,
    busy: MutableState<Boolean>,
    confirmErase: MutableState<Boolean>,
    done: MutableState<String>,
) {
    Text(
        stringResource(R.string.t_this_cannot_be_undone_journeys_places_ve_a5e1d),
        color = KoodeTheme.colors.danger,
        style = MaterialTheme.typography.bodyMedium,
    )
    Spacer(
        modifier = Modifier.height(Spacing.sm),
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        // confirmErase is set false before eraseEverything is called, so once the erase starts,
        // busy alone marks that it is still running.
        KoodeChip(
            label = stringResource(R.string.t_erase_everything_ba938),
            selected = false,
            onClick = {
                busy.value = true
                confirmErase.value = false
                vm.eraseEverything {
                    // This runs only when eraseEverything invokes its completion lambda. busy is
                    // reset here rather than in onClick, so it stays true for the whole erase.
                    busy.value = false
                    done.value = "Everything has been erased. Koode is as it was when installed."
                }
            },
        )
        // Cancelling touches only confirmErase. busy and done keep whatever values they had.
        KoodeChip(
            label = stringResource(R.string.t_keep_my_data_6e43f),
            selected = false,
            onClick = { confirmErase.value = false },
        )
    }
}
