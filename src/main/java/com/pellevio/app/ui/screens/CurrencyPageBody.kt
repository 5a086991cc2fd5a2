/*
 * Shows a wrapping set of chips for choosing the currency that totals are shown in, plus one chip
 * for following the region. Each chip's selected look is read from the settings state, and every
 * click goes only through vm.setCurrencyCode. The highlight therefore follows settings, not the
 * click itself.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.pellevio.app.R
import com.pellevio.app.core.KoodeSettings
import com.pellevio.app.domain.MoneyFormat
import com.pellevio.app.ui.SettingsVm
import com.pellevio.app.ui.components.KoodeChip
import com.pellevio.app.ui.theme.Spacing

/**
 * Currency page. Pick the currency to total in, or leave it on
 * "match my region" (a blank currency code).
 */
class CurrencyPageBody(
    private val vm: SettingsVm,
    private val settings: State<KoodeSettings>,
) {
    @Composable
    @OptIn(ExperimentalLayoutApi::class)
    operator fun ColumnScope.invoke() {
        // FlowRow moves chips onto a new line when they run out of width, and the spacing applies
        // both between chips and between lines.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
            verticalArrangement = Arrangement.spacedBy(Spacing.sm),
        ) {
            // isBlank also counts a code of only whitespace, so such a code lights this chip too.
            // Clicking the chip always stores the empty string.
            KoodeChip(
                stringResource(R.string.t_match_my_region_94e84),
                selected = settings.value.currencyCode.isBlank(),
                onClick = { vm.setCurrencyCode("") },
            )
            // The code is compared as an exact string, so a stored code that is not in
            // COMMON_CODES, or differs in case, leaves none of these chips selected.
            for (code in MoneyFormat.COMMON_CODES)
                KoodeChip(
                    code,
                    selected = settings.value.currencyCode == code,
                    onClick = { vm.setCurrencyCode(code) },
                )
        }
    }
}
