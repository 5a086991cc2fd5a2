/*
 * Hosts the app's root UI: a full-screen themed box holding the navigation graph, two observers
 * that route incoming shared text to "create" and follow links to "join", and a splash overlay
 * drawn above everything on cold launch.
 */
package com.pellevio.app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.rememberNavController
import com.pellevio.app.ui.screens.SplashScreen
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.Motion

/**
 * Root content composable of [MainActivity].
 */
internal val appContent: @Composable () -> Unit = {
    Box(Modifier
        .fillMaxSize()
        .background(KoodeTheme.colors.background)
    ) {
        // The same controller is handed to AppNav and read by both effects below, so route checks
        // see the live back stack.
        val navController = rememberNavController()
        AppNav(navController = navController)

        // Shared text from other apps is observed at the host level so it opens the create
        // screen from any route.
        val pendingShare by SharedPlaceInbox.pending.collectAsStateWithLifecycle()
        // Keyed on the pending value, so the effect re-runs whenever a new share arrives. It does
        // nothing while the picker is open. The route check plus launchSingleTop keep a repeated
        // share from stacking a second create screen.
        LaunchedEffect(pendingShare) {
            if (pendingShare != null && !SharedPlaceInbox.pickerOpen) {
                if (navController.currentDestination?.route != Routes.CREATE) {
                    navController.navigate(Routes.CREATE) { launchSingleTop = true }
                }
            }
        }

        // A pending follow link opens the join screen; nothing is submitted automatically.
        val pendingFollow by FollowLinkInbox.pending
            .collectAsStateWithLifecycle()
        // Same routing pattern as the share effect, but with no picker guard.
        LaunchedEffect(pendingFollow) {
            if (pendingFollow != null) {
                if (navController.currentDestination?.route != Routes.JOIN) {
                    navController.navigate(Routes.JOIN) { launchSingleTop = true }
                }
            }
        }

        // Cold-launch splash overlay drawn on top of the navigation host.
        val showSplash = rememberSaveable { mutableStateOf(true) }
        // Because the flag is saveable, the splash stays hidden after recreation once dismissed. A
        // zero-length fade-in shows it instantly, and hiding it fades it out over 380 ms.
        AnimatedVisibility(
            visible = showSplash.value,
            enter = fadeIn(
                tween(durationMillis = 0),
            ),
            exit = fadeOut(
                tween(durationMillis = Motion.slow),
            ),
        ) {
            // Flipping the flag on finish starts the fade-out. After that the overlay leaves
            // composition.
            SplashScreen(onFinished = { showSplash.value = false })
        }
    }
}
