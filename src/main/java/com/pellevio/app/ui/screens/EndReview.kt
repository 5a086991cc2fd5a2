/*
 * The end-of-journey review: the suggested end time and the journey's figures up to it; confirming
 * ends the journey then and opens its summary.
 */
package com.pellevio.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.pellevio.app.ui.DriverVm

@Composable
fun EndReview(vm: DriverVm, nav: NavHostController, showEndReview: MutableState<Boolean>) {
}
