/*
 * Wraps the location-tracking warning body in a hero card tinted with the warn colour, passing
 * context and trackingAlive through unchanged.
 */
package com.pellevio.app.ui.screens

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.pellevio.app.ui.components.KoodeHeroCard
import com.pellevio.app.ui.theme.KoodeColors

/**
 * A warn-coloured KoodeHeroCard about location tracking.
 */
@Composable
internal fun DriverScreenWarnCard(
    colors: KoodeColors,
    context: Context,
    trackingAlive: MutableState<Boolean>,
) {
    KoodeHeroCard(colors.warn) {
        DriverScreenWarnCardBody(colors, context, trackingAlive)
    }
}
