/*
 * Hosts the Compose UI in a single activity: it passes share and view intents to their handlers,
 * applies settings such as keep-screen-on, theme, haptics and market, restarts tracking on each
 * resume, and sends clipboard text to the shared-place inbox when focus returns.
 */
package com.pellevio.app.ui

import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.pellevio.app.PelleVioApp
import com.pellevio.app.service.TrackingResume
import com.pellevio.app.ui.components.KoodeHaptics
import com.pellevio.app.ui.components.LocalDims
import com.pellevio.app.ui.components.LocalHaptics
import com.pellevio.app.ui.components.LocalWindowClass
import com.pellevio.app.ui.components.rememberDims
import com.pellevio.app.ui.components.rememberWindowClass
import com.pellevio.app.ui.theme.LocalMarket
import com.pellevio.app.ui.theme.PelleVioTheme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate().
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // Draw edge-to-edge behind the system bars.
        enableEdgeToEdge()
        val graph = (application as PelleVioApp).graph
        // Handle an incoming share or link only once per launch intent.
        if (intent?.getBooleanExtra("app.koode.SHARE_HANDLED", false) != true) {
            // The null-safe check treats a missing intent or extra as not yet handled.
            acceptShare(this, intent)
            acceptViewLink(this, intent)
            intent?.putExtra("app.koode.SHARE_HANDLED", true)
        }
        setContent {
            val prefs by graph.settings.state.collectAsStateWithLifecycle()
            // This runs during composition, so the flag follows the setting on each recomposition;
            // the else branch clears a flag set earlier.
            if (prefs.keepScreenOnDuringJourney) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            PelleVioTheme(themeMode = prefs.themeMode) {
                val windowClass = rememberWindowClass()
                val view = LocalView.current
                val haptics = remember(view, prefs.hapticFeedback) {
                    KoodeHaptics(view, prefs.hapticFeedback)
                }
                // Rebuilt only when country, units or clock change; configureTime is called before
                // market(), and only market()'s result is kept.
                val market = remember(prefs.countryOverride, prefs.unitPreference, prefs.clockPreference) {
                    graph.configureTime()
                    graph.market()
                }
                CompositionLocalProvider(
                    LocalWindowClass provides windowClass,
                    LocalDims provides rememberDims(windowClass),
                    LocalHaptics provides haptics,
                    LocalMarket provides market,
                ) { KoodeApp() }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only at creation, and is cancelled with the activity's
        // lifecycle scope.
        lifecycleScope.launch { TrackingResume.ensureRunning(this@MainActivity) }
    }

    /** On regaining focus, hands the clipboard text to the shared-place inbox while it awaits a copied link. */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The clipboard is read only when focus was gained, the picker flag is clear and the inbox
        // is awaiting.
        if (hasFocus && !SharedPlaceInbox.pickerOpen && SharedPlaceInbox.isAwaiting) {
            // Any exception while reading the clipboard becomes null.
            val clip = runCatching {
                getSystemService(ClipboardManager::class.java)?.let { clipboard ->
                    val primary = clipboard.primaryClip ?: return@let null
                    // An empty clip gives null; only the first item is coerced to text.
                    if (primary.itemCount <= 0) return@let null
                    primary.getItemAt(0)?.coerceToText(this)?.toString()
                }
            }.getOrNull()
            // Null is passed on too, so the inbox gets a result on each qualifying focus return.
            SharedPlaceInbox.acceptReturnedClip(clip)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Marked as handled so onCreate does not process it again.
        intent.putExtra("app.koode.SHARE_HANDLED", true)
        // Later reads of intent now see this one, already marked handled.
        setIntent(intent)
        // Unlike onCreate, these always run for each newly delivered intent.
        acceptShare(this, intent)
        acceptViewLink(this, intent)
    }
}
