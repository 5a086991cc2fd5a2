/*
 * The navigation graph: "home" is the start, with the welcome screen laid over it until the
 * user has seen it, and the settings pages that have bodies.
 */
package com.pellevio.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.pellevio.app.ui.screens.ContactsPage
import com.pellevio.app.ui.screens.CreateScreen
import com.pellevio.app.ui.screens.CurrencyPage
import com.pellevio.app.ui.screens.DriverScreen
import com.pellevio.app.ui.screens.HomeScreen
import com.pellevio.app.ui.screens.JoinViewerScreen
import com.pellevio.app.ui.screens.PrivacyPage
import com.pellevio.app.ui.screens.ProfilePage
import com.pellevio.app.ui.screens.RecordingPage
import com.pellevio.app.ui.screens.SettingsPage
import com.pellevio.app.ui.screens.SummaryScreen
import com.pellevio.app.ui.screens.ViewerScreen
import com.pellevio.app.ui.screens.Onboarding
import com.pellevio.app.ui.screens.WelcomeScreen

/** Route names, so every caller spells them the same way. */
object Routes {
    /**
     * HOME is the NavHost start destination. AppContent compares currentDestination.route against
     * CREATE and JOIN to decide whether to navigate, so these strings must match the registered
     * routes exactly.
     */
    const val HOME = "home"
    const val CREATE = "create"
    const val JOIN = "join"
    /**
     * The patterns with {key} or {tripId} are what the destinations register. The builders below
     * fill them in: viewer("abc") gives "viewer/abc", which matches VIEWER with argument key =
     * "abc".
     */
    const val VIEWER = "viewer/{key}"
    const val DRIVER = "driver/{tripId}"
    const val SUMMARY = "summary/{tripId}"

    /**
     * The value is appended unchanged, so the caller passes a bare key or trip id.
     */
    fun viewer(key: String) = "viewer/$key"
    fun driver(tripId: String) = "driver/$tripId"
    fun summary(tripId: String) = "summary/$tripId"
}

@Composable
fun AppNav(navController: NavHostController) {
    // Starting at HOME means the back stack always has home at its root.
    NavHost(navController, startDestination = Routes.HOME) {
        composable(Routes.HOME) {
            val context = LocalContext.current
            // "Look around first" only hides the welcome for this visit; getting started stores it.
            var welcomed by rememberSaveable { mutableStateOf(Onboarding.welcomeSeen(context)) }
            // The welcome screen replaces HomeScreen inside the home destination rather than
            // having its own route. Finishing it therefore pushes nothing onto the back stack.
            if (welcomed) {
                HomeScreen(navController)
            } else {
                WelcomeScreen(
                    onGetStarted = { Onboarding.markWelcomeSeen(context); welcomed = true },
                    onSkip = { welcomed = true },
                )
            }
        }
        // Two routes show CreateScreen and differ only in the later flag. AppContent's share
        // routing checks only CREATE, so a share arriving on "create/later" still navigates to
        // "create".
        composable(Routes.CREATE) { CreateScreen(navController, later = false) }
        composable(Routes.CREATE + "/later") { CreateScreen(navController, later = true) }
        composable(Routes.JOIN) { JoinViewerScreen(navController) }
        // A missing argument becomes an empty string rather than null, so each screen receives ""
        // in that case.
        composable(Routes.VIEWER) { entry -> ViewerScreen(navController, entry.arguments?.getString("key").orEmpty()) }
        composable(Routes.DRIVER) { entry -> DriverScreen(navController, entry.arguments?.getString("tripId").orEmpty()) }
        composable(Routes.SUMMARY) { entry -> SummaryScreen(navController, entry.arguments?.getString("tripId").orEmpty()) }
        // Settings pages register under SettingsPage constants, which callers use to navigate.
        composable(SettingsPage.RECORDING) { RecordingPage(navController) }
        composable(SettingsPage.CURRENCY) { CurrencyPage(navController) }
        composable(SettingsPage.CONTACTS) { ContactsPage(navController) }
        composable(SettingsPage.PROFILE) { ProfilePage(navController) }
        composable(SettingsPage.PRIVACY) { PrivacyPage(navController) }
    }
}
