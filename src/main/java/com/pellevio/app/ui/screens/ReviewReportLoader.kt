/*
 * Loads the end-review data only while the review is showing: first a suggested end time, then a
 * report built for that time.
 */
package com.pellevio.app.ui.screens

import androidx.compose.runtime.MutableState

import com.pellevio.app.domain.JourneyAnalytics
import com.pellevio.app.ui.DriverVm

internal suspend fun reviewReportLoader(
    vm: DriverVm,
    showEndReview: MutableState<Boolean>,
    suggestedEnd: MutableState<Long?>,
    report: MutableState<JourneyAnalytics.JourneyReport?>,
) {
    // A hidden review returns early, leaving earlier values untouched.
    if (!showEndReview.value) return
    suggestedEnd.value = vm.suggestedEndMs()
    // Reads suggestedEnd back so the report uses the same value just stored.
    report.value = vm.buildReport(suggestedEnd.value)
}
