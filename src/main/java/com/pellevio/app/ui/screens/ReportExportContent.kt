/*
 * Draws the export part of the trip summary: an explanatory note, two equal-width buttons for a
 * timeline PDF and a money PDF, and a closing privacy note. It takes every piece of summary
 * state as a parameter. When a button is tapped, it forwards all of them unchanged to
 * export, and the two calls differ only in the PdfKind. Because it reads exporting, trip and
 * report through State.value, Compose redraws the labels and enabled flags whenever those holders
 * change.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.EventEntity
import com.pellevio.app.data.local.ExpenseEntity
import com.pellevio.app.data.local.LocationSampleEntity
import com.pellevio.app.domain.Expenses
import com.pellevio.app.domain.JourneyAnalytics
import com.pellevio.app.domain.Measures
import com.pellevio.app.ui.SummaryVm
import com.pellevio.app.ui.components.SecondaryButton
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.Spacing

import kotlinx.coroutines.CoroutineScope

import android.content.Context

/**
 * Takes the screen's State holders, view model, scope and context so the buttons can pass them on.
 * passCrossings is a plain Int, so its value is fixed when the content is composed rather than read
 * at tap time.
 */
@Composable
internal fun ColumnScope.ReportExportContent(
    colors: KoodeColors,
    trip: State<ActiveTripEntity?>,
    report: State<JourneyAnalytics.JourneyReport?>,
    vm: SummaryVm,
    scope: CoroutineScope,
    context: Context,
    events: State<List<EventEntity>>,
    samples: State<List<LocationSampleEntity>>,
    measures: Measures,
    originLabel: State<String>,
    destLabel: State<String>,
    fastagSummary: State<String>,
    drawn: State<List<LocationSampleEntity>>,
    expenses: State<List<ExpenseEntity>>,
    opportunities: State<List<Expenses.Opportunity>>,
    passCrossings: Int,
    exporting: State<Boolean>,
) {
        Text("Both documents carry the same figures you see above, the Koode watermark, and are flat non-editable PDFs generated on this phone.", color = colors.textMid, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(Spacing.md))
        // spacedBy puts Spacing.sm between the two boxes. The weight(1f) on each box splits the
        // remaining width evenly, so both buttons are always the same width.
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
            Box(Modifier.weight(1f)) {
                // Exports stay disabled while one is running or until the trip and its report are loaded.
                SecondaryButton(
                    if (exporting.value) "Preparing…" else "Timeline PDF",
                    {
                        // The lambda runs only on tap, and it hands over the State holders
                        // themselves rather than snapshots of their values taken at composition.
                        export(vm, scope, trip, report, context, measures, passCrossings, events, samples,
                            originLabel, destLabel, fastagSummary, drawn, expenses, opportunities, PdfKind.TIMELINE)
                    },
                    enabled = !exporting.value && trip.value != null && report.value != null,
                    emoji = "🧾",
                    height = 46.dp,
                )
            }
            // Uses the same gating and label switch as the timeline button, because both read the
            // one exporting flag. While either export runs, both buttons show Preparing… and are
            // disabled.
            Box(Modifier.weight(1f)) {
                SecondaryButton(
                    if (exporting.value) "Preparing…" else "Money PDF",
                    {
                        export(vm, scope, trip, report, context, measures, passCrossings, events, samples,
                            originLabel, destLabel, fastagSummary, drawn, expenses, opportunities, PdfKind.MONEY)
                    },
                    enabled = !exporting.value && trip.value != null && report.value != null,
                    color = colors.traveller,
                    emoji = "₹",
                    height = 46.dp,
                )
            }
        }
        Text("The money PDF is yours alone — it is never sent to anyone following you.", color = colors.textLow, style = MaterialTheme.typography.bodySmall)
}
