/*
 * Applies the Koode look: picks the dark or light KoodeColors from the theme setting (or the
 * system's night mode when the setting is SYSTEM or unknown), provides it through
 * LocalKoodeColors, and wraps MaterialTheme in a colour scheme and typography built from the same
 * set, with Sora for display and heading styles and DM Sans for body and label styles.
 */
package com.pellevio.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.pellevio.app.R
import com.pellevio.app.core.KoodeSettings

/** The KoodeColors of the current theme; dark when no theme is applied. */
val LocalKoodeColors = staticCompositionLocalOf { KoodeColors.dark }

/** Sora, for display, headline and title styles. */
val displayFamily = FontFamily(Font(R.font.sora))

/** DM Sans, for body and label styles. */
private val bodyFamily = FontFamily(Font(R.font.dm_sans))

private val typography = Typography().run {
    Typography(
        displayLarge = displayLarge.copy(fontFamily = displayFamily),
        displayMedium = displayMedium.copy(fontFamily = displayFamily),
        displaySmall = displaySmall.copy(fontFamily = displayFamily),
        headlineLarge = headlineLarge.copy(fontFamily = displayFamily),
        headlineMedium = headlineMedium.copy(fontFamily = displayFamily),
        headlineSmall = headlineSmall.copy(fontFamily = displayFamily),
        titleLarge = titleLarge.copy(fontFamily = displayFamily),
        titleMedium = titleMedium.copy(fontFamily = displayFamily),
        titleSmall = titleSmall.copy(fontFamily = displayFamily),
        bodyLarge = bodyLarge.copy(fontFamily = bodyFamily),
        bodyMedium = bodyMedium.copy(fontFamily = bodyFamily),
        bodySmall = bodySmall.copy(fontFamily = bodyFamily),
        labelLarge = labelLarge.copy(fontFamily = bodyFamily),
        labelMedium = labelMedium.copy(fontFamily = bodyFamily),
        labelSmall = labelSmall.copy(fontFamily = bodyFamily),
    )
}

/** The Material colour scheme that matches a Koode colour set. */
private fun schemeOf(k: KoodeColors): ColorScheme =
    (if (k.isDark) darkColorScheme() else lightColorScheme()).copy(
        primary = k.accent, onPrimary = if (k.isDark) navy else paperElevated,
        secondary = k.traveller, onSecondary = if (k.isDark) navy else paperElevated,
        background = k.background, onBackground = k.textHigh,
        surface = k.surface, onSurface = k.textHigh,
        surfaceVariant = k.surfaceRaised, onSurfaceVariant = k.textMid,
        surfaceContainerLow = k.backgroundElevated, surfaceContainer = k.surface,
        surfaceContainerHigh = k.surfaceRaised, surfaceContainerHighest = k.surfaceHighest,
        outline = k.outline, outlineVariant = k.outline, error = k.danger,
    )

/**
 * [themeMode] is one of KoodeSettings.THEME_SYSTEM, THEME_LIGHT or THEME_DARK; any other value
 * follows the system like THEME_SYSTEM.
 */
@Composable
fun PelleVioTheme(themeMode: String, content: @Composable () -> Unit) {
    val dark = when (themeMode) {
        KoodeSettings.THEME_DARK -> true
        KoodeSettings.THEME_LIGHT -> false
        else -> isSystemInDarkTheme()
    }
    val colors = if (dark) KoodeColors.dark else KoodeColors.light
    CompositionLocalProvider(LocalKoodeColors provides colors) {
        MaterialTheme(colorScheme = schemeOf(colors), typography = typography, content = content)
    }
}
