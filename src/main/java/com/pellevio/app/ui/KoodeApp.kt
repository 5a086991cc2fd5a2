/*
 * The root composable that MainActivity shows: the navigation host with its splash overlay.
 */
package com.pellevio.app.ui

import androidx.compose.runtime.Composable

/** Root content of [MainActivity]; its body is [appContent]. */
@Composable
fun KoodeApp() = appContent()
