/*
 * Builds a remembered requester that chains the permission check, the location-settings check and
 * the fix, with each step handing off to the next through activity-result launchers. request()
 * goes straight to the settings check when permission is already held, and otherwise launches the
 * permission prompt, whose result feeds the same check. The settings check either fetches at once
 * or opens the system resolution dialog, whose result either fetches or reports LocationOff. fetch
 * runs in the composition's coroutine scope and toggles the shared locating flag, which also makes
 * request() ignore repeat calls while a fix is in progress.
 */
package com.pellevio.app.ui.components

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch

/**
 * Device-location helper. Handles the full chain:
 * 1. Request location permission if not yet granted
 * 2. If granted, verify location services are ON (prompts to turn on if OFF)
 * 3. Fetch the location, reverse-geocode a readable place name, and hand it back
 *
 * Usage:
 *   val locator = rememberCurrentLocation { result, name -> ... }
 *   IconButton(onClick = { locator.request() }) { ... }
 *   // locator.locating.value is true while a fix is in progress
 */
@SuppressLint("MissingPermission")
@Composable
fun rememberCurrentLocation(
    onResult: (com.pellevio.app.core.LocationFix.Result, String?) -> Unit,
): CurrentLocationRequester {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Shared with the returned requester: true from the start of fetch until just before the
    // callback runs.
    val locating = remember { mutableStateOf(false) }
    // Launchers and the requester are created once, so they read onResult through this State to
    // always call the latest lambda.
    val callback = rememberUpdatedState(onResult)

    fun fetch() {
        scope.launch {
            locating.value = true
            val result = com.pellevio.app.core.LocationFix.current(context)
            // A place name is looked up only for a Found result; every other outcome passes a null
            // name.
            val name = when (result) {
                is com.pellevio.app.core.LocationFix.Result.Found ->
                    com.pellevio.app.core.LocationFix.placeName(
                        context,
                        result.point
                    )

                else -> null
            }
            // Cleared before the callback, so a new request made from inside onResult is not
            // dropped by the locating guard.
            locating.value = false
            callback.value(result, name)
        }
    }

    // Step 2: location-services-ON prompt result → fetch when the user turns it on.
    val locationOnLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            fetch()
        } else {
            callback.value(com.pellevio.app.core.LocationFix.Result.LocationOff, null)
        }
    }

    // If location services are OFF, show the system "turn on location" dialog first.
    fun ensureOnThenFetch() {
        // Services already on: skip the settings-client round trip and fetch directly.
        if (com.pellevio.app.core.LocationFix.isLocationOn(context)) {
            fetch()
            return
        }
        // A high-accuracy request with a 10_000 ms interval, used only to ask the settings client
        // whether that mode is currently available.
        val settings = com.google.android.gms.location.LocationSettingsRequest.Builder()
            .addLocationRequest(
                com.google.android.gms.location.LocationRequest.Builder(
                    com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY,
                    10_000L
                ).build()
            )
            .setAlwaysShow(true)
            .build()
        // Success means the settings already satisfy the request, so fetch; a failure that carries
        // a resolution opens the system dialog, and any other failure reports LocationOff.
        com.google.android.gms.location.LocationServices.getSettingsClient(context)
            .checkLocationSettings(settings)
            .addOnSuccessListener { fetch() }
            .addOnFailureListener { e ->
                val resolvable = e as? com.google.android.gms.common.api.ResolvableApiException
                if (resolvable != null) {
                    // If launching the resolution dialog throws, the error is still reported as
                    // LocationOff, so the caller always gets a callback.
                    try {
                        locationOnLauncher.launch(
                            androidx.activity.result.IntentSenderRequest.Builder(resolvable.resolution)
                                .build()
                        )
                    } catch (_: Throwable) {
                        callback.value(com.pellevio.app.core.LocationFix.Result.LocationOff, null)
                    }
                } else {
                    callback.value(com.pellevio.app.core.LocationFix.Result.LocationOff, null)
                }
            }
    }

    // Step 1: permission prompt result → continue to the ON location check
    // as soon as any of the requested permissions was granted.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        if (results.values.none { it }) {
            // Reached only when every requested permission was refused; a coarse-only grant still
            // continues to the settings check.
            callback.value(com.pellevio.app.core.LocationFix.Result.NoPermission, null)
        } else {
            ensureOnThenFetch()
        }
    }

    // Return a non-composable wrapper that just holds the start() action.
    return remember {
        // Remembered without keys, so the start lambda keeps the context and launchers from the
        // first composition.
        CurrentLocationRequester(
            start = start@{
                // Ignores new requests while a fetch is running.
                if (locating.value) return@start
                if (com.pellevio.app.core.LocationFix.hasPermission(context)) {
                    ensureOnThenFetch()
                } else {
                    // Asks for both fine and coarse location; the result handler continues if
                    // either one is granted.
                    permissionLauncher.launch(
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                    )
                }
            },
            locating = locating,
        )
    }
}
