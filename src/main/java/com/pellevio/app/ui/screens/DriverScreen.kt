/*
 * The live journey screen of one trip (route driver/{tripId}): the map above the scrolling column
 * of DriverScreenColumnContent, with the dialogs and sheets of DriverSheets.
 */
package com.pellevio.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
fun DriverScreen(nav: NavHostController, tripId: String) {
    Text(tripId)
}
