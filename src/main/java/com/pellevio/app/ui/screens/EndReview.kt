/*
 * The end-of-journey review: the suggested end time and the journey's figures up to it; confirming
 * ends the journey then and opens its summary.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import com.pellevio.app.R
import com.pellevio.app.core.TimeFmt
import com.pellevio.app.domain.JourneyAnalytics
import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.Routes
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.Spacing

/**
 * The end-of-journey confirmation dialog. The suggested end and the report are loaded each time it
 * opens, and confirming ends the journey and then replaces the driver screen with the summary.
 */
@Composable
fun EndReview(vm: DriverVm, nav: NavHostController, showEndReview: MutableState<Boolean>) {
    // Both values start as null and are filled by reviewReportLoader. While suggestedEnd is null
    // the dialog reads "Ends now".
    val suggestedEnd = remember { mutableStateOf<Long?>(null) }
    val report = remember { mutableStateOf<JourneyAnalytics.JourneyReport?>(null) }
    // The effect is keyed on the flag, so it restarts on every open and every close. It sits above
    // the early return so that it stays in composition while the dialog is hidden.
    LaunchedEffect(showEndReview.value) { reviewReportLoader(vm, showEndReview, suggestedEnd, report) }
    // When the flag is false, nothing is drawn, but the effect above keeps running.
    if (!showEndReview.value) return
    val colors = KoodeTheme.colors
    AlertDialog(
        onDismissRequest = { showEndReview.value = false },
        title = { Text(stringResource(R.string.t_review_your_journey_ba64a)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                // A suggested end shows as a clock time. With none, the text reads "Ends now".
                Text(suggestedEnd.value?.let { "Ends at ${TimeFmt.clock(it)}" } ?: "Ends now", color = colors.textHigh)
                // The figures appear only once the loader has set report.
                report.value?.let { r ->
                    Text("${distance(r.metres)} in ${duration(r.ms)}", color = colors.textMid)
                    Text("Stops: ${r.stops.size} · ${duration(r.stoppedMs)} stopped", color = colors.textMid)
                    // The total is formatted through the view model's money measure.
                    Text("${vm.measures.money(r.totalCost)} spent", color = colors.textMid)
                }
            }
        },
        confirmButton = {
            // The dialog closes at once; the summary opens once the journey has ended, in place of
            // the live journey screen.
            TextButton(onClick = {
                showEndReview.value = false
                vm.endJourney(suggestedEnd.value) {
                    // This runs in endJourney's callback, after the journey has ended. Popping up
                    // to and including DRIVER means Back from the summary skips the live screen.
                    nav.navigate(Routes.summary(vm.tripId)) { popUpTo(Routes.DRIVER) { inclusive = true } }
                }
            }) { Text(stringResource(R.string.t_end_this_journey_c2f21), color = colors.warn) }
        },
        dismissButton = {
            TextButton(onClick = { showEndReview.value = false }) { Text(stringResource(R.string.t_not_yet_keep_going_f97ef)) }
        },
    )
}
