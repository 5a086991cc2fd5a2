/*
 * The summary of a recorded journey (route summary/{tripId}): its figures, legs, stops and
 * spending, the approval that shares it with its followers, and the timeline and money PDFs, which
 * export writes and offers to share through the FileProvider.
 */
package com.pellevio.app.ui.screens

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.pellevio.app.core.TimeFmt
import com.pellevio.app.data.DrawnPaths
import com.pellevio.app.data.export.ReportFactory
import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.EventEntity
import com.pellevio.app.data.local.ExpenseEntity
import com.pellevio.app.data.local.LocationSampleEntity
import com.pellevio.app.domain.EventTypes
import com.pellevio.app.domain.Expenses
import com.pellevio.app.domain.JourneyAnalytics
import com.pellevio.app.domain.Measures
import com.pellevio.app.domain.TransportCatalog
import com.pellevio.app.ui.SummaryVm
import com.pellevio.app.ui.components.BackButton
import com.pellevio.app.ui.components.KoodeCard
import com.pellevio.app.ui.components.PrimaryButton
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.Spacing
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each value the screen shows comes from SummaryVm state collected here. The cards re-render as
 * any of those flows emit. The export path takes the State holders themselves rather than their
 * values, so an export reads whatever they hold when it runs.
 */
@Composable
fun SummaryScreen(nav: NavHostController, tripId: String) {
    // viewModel() returns the instance already held by the current ViewModelStoreOwner, so the
    // factory for this tripId is used only when that owner has none yet.
    val vm: SummaryVm = viewModel(factory = SummaryVm.factory(tripId))
    val colors = KoodeTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val trip = vm.trip.collectAsState()
    val report = vm.report.collectAsState()
    val events = vm.events.collectAsState()
    val samples = vm.samples.collectAsState()
    val expenses = vm.expenses.collectAsState()
    val opportunities = vm.opportunities.collectAsState()
    val closure = vm.closure.collectAsState()
    val exporting = vm.exporting.collectAsState()
    val measures = vm.measures
    // Both labels are empty strings until the trip loads, so the header shows only the arrow at
    // first.
    val originLabel = remember { derivedStateOf { trip.value?.originName.orEmpty() } }
    val destLabel = remember { derivedStateOf { trip.value?.destName.orEmpty() } }
    // Toll plazas are logged as crossings; no vehicle pass is kept, so none count as on a pass.
    val fastagSummary = remember {
        // For example, three TOLL_CROSSED events give "3 toll plazas crossed", while none gives an
        // empty string rather than "0 toll plazas crossed".
        derivedStateOf { events.value.count { it.type == EventTypes.TOLL_CROSSED }.let { if (it > 0) "$it toll plazas crossed" else "" } }
    }
    // DrawnPaths.load runs during composition, once per tripId. When it returns null, the drawn
    // samples are an empty list, never null.
    val drawn = remember(tripId) { mutableStateOf(DrawnPaths.load(context, tripId)?.let { DrawnPaths.asSamples(tripId, it) }.orEmpty()) }
    Column(Modifier.fillMaxSize().background(colors.background).statusBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            BackButton { nav.popBackStack() }
            Text("${originLabel.value} → ${destLabel.value}", style = MaterialTheme.typography.titleLarge, color = colors.textHigh)
        }
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = Spacing.md),
            verticalArrangement = Arrangement.spacedBy(Spacing.md),
        ) {
            // While the report is null, none of the figure, leg, stop or spending cards appear,
            // but the sharing and report cards below still do.
            report.value?.let { r ->
                Text("${TimeFmt.clockWithDay(r.startMs, System.currentTimeMillis())} – ${TimeFmt.clock(r.endMs)}", color = colors.textMid)
                KoodeCard(title = "The journey") {
                    Figure("Distance", distance(r.metres))
                    Figure("On the way", duration(r.ms))
                    Figure("Moving", duration(r.movingMs))
                    Figure("Stops", "${r.stops.size} · ${duration(r.stoppedMs)}")
                    Figure("Spent", measures.money(r.totalCost))
                }
                // The legs, stops and spending cards each appear only when their list is
                // non-empty.
                if (r.legs.isNotEmpty()) KoodeCard(title = "Legs") {
                    r.legs.forEach { Figure("${TransportCatalog.label(it.mode)}: ${it.fromName} → ${it.toName}", distance(it.metres)) }
                }
                if (r.stops.isNotEmpty()) KoodeCard(title = "Stops") {
                    r.stops.forEach { Figure("${TimeFmt.clock(it.startMs)} ${it.label}", duration(it.ms)) }
                }
                if (r.costs.isNotEmpty()) KoodeCard(title = "Spending") {
                    r.costs.forEach { Figure("${it.category.emoji} ${it.label} (${it.count})", measures.money(it.amount)) }
                }
            }
            KoodeCard(title = "Share with followers") {
                // A null closure counts as not approved. The button stays disabled until the
                // closure has loaded.
                if (closure.value?.approved == true) {
                    Text("Approved: the people following this journey have its end and its report.", color = colors.textMid)
                } else {
                    NotSharedYetNote(colors, closure)
                    PrimaryButton("Approve and share", { vm.approve() }, enabled = closure.value != null)
                }
            }
            KoodeCard(title = "Reports") {
                // The State holders go down unread, so an export started later uses the latest
                // trip, samples and expenses.
                ReportExportContent(colors, trip, report, vm, scope, context, events, samples, measures, originLabel,
                    destLabel, fastagSummary, drawn, expenses, opportunities, 0, exporting)
            }
            Spacer(Modifier.height(Spacing.scrollBottom))
        }
    }
}

/** One figure: its label on the left, its value on the right. */
@Composable
private fun Figure(label: String, value: String) {
    // The weight gives the label all the width the value leaves, which pushes the value to the
    // right edge at its natural width.
    Row(Modifier.fillMaxWidth().padding(vertical = Spacing.xs)) {
        Text(label, Modifier.weight(1f), color = KoodeTheme.colors.textMid)
        Text(value, color = KoodeTheme.colors.textHigh)
    }
}

/**
 * Below 1000 m the metres are truncated, not rounded, so 999.7 gives "999 m". From 1000 on, one
 * decimal is shown in the default locale, so 12345 gives "12.3 km" (or "12,3 km" where the comma
 * is the separator).
 */
internal fun distance(m: Double) = if (m < 1000) "${m.toInt()} m" else String.format(Locale.getDefault(), "%.1f km", m / 1000)

internal fun duration(ms: Long): String {
    // Adding 30 s rounds to the nearest minute. 29_999 ms gives 0, 90_000 gives 2, and 3_690_000
    // gives 62, shown as "1 h 2 min".
    val min = (ms + 30_000) / 60_000
    return if (min < 60) "$min min" else "${min / 60} h ${min % 60} min"
}

/**
 * Writes the [kind] PDF of the journey from what the holders hold now and offers it through the
 * share chooser; [SummaryVm.exporting] is set meanwhile. Nothing happens before the trip and its
 * report are loaded.
 */
internal fun export(
    vm: SummaryVm,
    scope: CoroutineScope,
    trip: State<ActiveTripEntity?>,
    report: State<JourneyAnalytics.JourneyReport?>,
    context: Context,
    measures: Measures,
    passCrossings: Int,
    events: State<List<EventEntity>>,
    samples: State<List<LocationSampleEntity>>,
    originLabel: State<String>,
    destLabel: State<String>,
    fastagSummary: State<String>,
    drawn: State<List<LocationSampleEntity>>,
    expenses: State<List<ExpenseEntity>>,
    opportunities: State<List<Expenses.Opportunity>>,
    kind: PdfKind,
) {
    // When the trip or report is missing, this returns before touching exporting, so the flag
    // never gets stuck on.
    val t = trip.value ?: return
    val r = report.value ?: return
    // The flag is set before the coroutine starts and cleared only in its finally block. That
    // covers success, a failure and cancellation alike.
    vm.exporting.value = true
    scope.launch {
        try {
            // The same kind decides both the flag ReportFactory receives and which writer is used
            // on the next line.
            val doc = ReportFactory.journey(context, t, r, measures, passCrossings, events.value, samples.value,
                originLabel.value, destLabel.value, fastagSummary.value, drawn.value, expenses.value, opportunities.value,
                kind == PdfKind.MONEY)
            share(context, if (kind == PdfKind.MONEY) exportMoneyPdf(context, doc) else exportPdf(context, doc))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed write or share is only logged. No chooser opens and the user sees no
            // message.
            Log.e("SummaryScreen", "Could not write the $kind PDF of ${t.tripId}", e)
        } finally {
            vm.exporting.value = false
        }
    }
}

/** Offers [file] (under files/reports) to other apps through the app's FileProvider. */
private fun share(context: Context, file: File) {
    // The authority must match a FileProvider declared for the app. The file must also lie under
    // one of its configured paths, or getUriForFile throws, and export's catch logs that.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", file)
    // The read-grant flag lets the receiving app open the content URI without any storage
    // permission.
    val send = Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // The file name becomes the chooser's title.
    context.startActivity(Intent.createChooser(send, file.name))
}
