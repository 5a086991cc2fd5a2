/*
 * Defines semantic color roles that screens read by purpose instead of by raw color. It provides
 * one prebuilt dark instance and one light instance, and each maps every role onto a named palette
 * color. isDark lets consumers branch on which set they hold.
 */
package com.pellevio.app.ui.theme

import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color

/** Full semantic token set. */
@Stable
data class KoodeColors(
    val isDark: Boolean,
    // Surfaces.
    val background: Color,
    val backgroundElevated: Color,
    val surface: Color,
    val surfaceRaised: Color,
    val surfaceHighest: Color,
    val surfaceContainerHigh: Color,
    val outline: Color,
    // Foreground hierarchy.
    val textHigh: Color,
    val textMid: Color,
    val textLow: Color,
    // Brand.
    val accent: Color,
    val accentDeep: Color,
    val accentStrong: Color,
    val traveller: Color,
    val warn: Color,
    val danger: Color,
) {
    companion object {
        /**
         * The dark set uses navy backgrounds, layered surface1 to surface3, a teal accent and sky
         * for the traveller color.
         */
        val dark = KoodeColors(
            isDark = true,
            background = navy,
            backgroundElevated = navyElevated,
            surface = surface1,
            surfaceRaised = surface2,
            surfaceHighest = surface3,
            surfaceContainerHigh = surface2,
            outline = outlineDark,
            textHigh = textHigh,
            textMid = textMid,
            textLow = textLow,
            accent = teal,
            accentDeep = tealDeep,
            accentStrong = teal,
            traveller = sky,
            warn = amber,
            danger = danger,
        )

        /**
         * The light set uses tealDeep for both accent and accentDeep, so the two match in light
         * mode. warn and danger are the same as in the dark set.
         */
        val light = KoodeColors(
            isDark = false,
            background = paper,
            backgroundElevated = paperElevated,
            surface = lightSurface1,
            surfaceRaised = lightSurface2,
            surfaceHighest = lightSurface3,
            surfaceContainerHigh = lightSurface2,
            outline = outlineLight,
            textHigh = lightTextHigh,
            textMid = lightTextMid,
            textLow = lightTextLow,
            accent = tealDeep,
            accentDeep = tealDeep,
            accentStrong = tealDeep,
            traveller = skyDeep,
            warn = amber,
            danger = danger,
        )
    }
}
