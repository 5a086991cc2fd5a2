/*
 * Shows one explanatory paragraph for the privacy page, naming the legal regime through the
 * market's legal label. The sentence is a fixed English string built inline, not a string
 * resource.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.pellevio.app.domain.Market
import com.pellevio.app.ui.theme.KoodeTheme

class PrivacyPageBody(
    private val market: Market,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text(
            "Under ${market.legal.label} you can take a copy of everything Koode holds about you, or erase it all. Both are done here, on this phone, with nothing to ask anyone for.",
            style = MaterialTheme.typography.bodyMedium,
            color = KoodeTheme.colors.textMid,
        )
    }
}
