package com.pellevio.app.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import com.pellevio.app.domain.Market
import com.pellevio.app.domain.Markets

/** Active market. */
val LocalMarket: ProvidableCompositionLocal<Market> = compositionLocalOf { Markets.GENERIC }
