/*
 * Checks that PelleVioTheme's explicit light and dark settings override the system, while the
 * system mode follows the night qualifier set on the test.
 */
package com.pellevio.app.ui.theme

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.pellevio.app.core.KoodeSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "night")
class PelleVioThemeTest {
    @Test
    fun themeSettingWinsAndSystemFollowsNightMode() {
        val dark = mutableMapOf<String, Boolean>()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            for (mode in listOf(KoodeSettings.THEME_SYSTEM, KoodeSettings.THEME_LIGHT, KoodeSettings.THEME_DARK)) {
                // Each mode's content writes the isDark its theme provides, so the map ends with
                // one entry per mode.
                PelleVioTheme(mode) { dark[mode] = KoodeTheme.colors.isDark }
            }
        }
        // Runs queued main-looper work so that composition has filled the map before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The literal keys must equal the KoodeSettings constant values for this to pass.
        assertEquals(mapOf("SYSTEM" to true, "LIGHT" to false, "DARK" to true), dark)
    }
}
