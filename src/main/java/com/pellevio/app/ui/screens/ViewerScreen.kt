/*
 * The follower's view of a shared journey (route viewer/{key}): whose journey and where to, how
 * fresh its live state is, whether the phone has gone dark or the journey ended, the map with the
 * breadcrumb, and the verified and last-known reports, shared as PDFs through the system chooser.
 */
package com.pellevio.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.pellevio.app.core.TimeFmt
import com.pellevio.app.domain.DarkReason
import com.pellevio.app.domain.Freshness
import com.pellevio.app.domain.GeoPoint
import com.pellevio.app.ui.ViewerVm
import com.pellevio.app.ui.components.AdaptiveContainer
import com.pellevio.app.ui.components.BackButton
import com.pellevio.app.ui.components.KoodeCard
import com.pellevio.app.ui.components.PrimaryButton
import com.pellevio.app.ui.components.SecondaryButton
import com.pellevio.app.ui.components.StatusPill
import com.pellevio.app.ui.map.JourneyMap
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.Spacing
import java.io.File

/**
 * Builds a ViewerVm for this access key and collects four of its flows: ui state, darkness,
 * breadcrumb and report busy. It then draws the header, the freshness line, at most one alert
 * card, the map and the two report buttons.
 */
@Composable
fun ViewerScreen(nav: NavHostController, accessKey: String) {
    // The factory receives the access key, so the view model for this route knows which shared
    // journey to load.
    val vm: ViewerVm = viewModel(factory = ViewerVm.factory(accessKey))
    val c = KoodeTheme.colors
    val context = LocalContext.current
    val u by vm.ui.collectAsStateWithLifecycle()
    val dark by vm.darkness.collectAsStateWithLifecycle()
    val trail by vm.breadcrumb.collectAsStateWithLifecycle()
    val busy by vm.reportBusy.collectAsStateWithLifecycle()
    // This flag is remembered across recompositions. It is set by each report callback: true on a
    // null file, false on a real one.
    var failed by remember { mutableStateOf(false) }
    // A null file means the report failed and shows the error line. A file is offered to other
    // apps right away.
    val onReport: (File?) -> Unit = { f -> failed = f == null; if (f != null) sharePdf(context, f) }
    // num accepts any Number, Int, Long or Double, as a Double. A null map, a missing key or a
    // non-number gives null.
    fun num(m: Map<String, Any?>?, k: String) = (m?.get(k) as? Number)?.toDouble()
    // Both coordinates must be present. If either is missing, the point is null and the map gets
    // no marker for it.
    fun point(m: Map<String, Any?>?, lat: String, lng: String) =
        num(m, lat)?.let { a -> num(m, lng)?.let { GeoPoint(a, it) } }
    // The style is recomputed from the current freshness on every recomposition.
    val style = freshnessStyle(u.freshness, c)

    // The whole screen scrolls, so the fixed-height map sits inside the scrolling content.
    Column(Modifier.fillMaxSize().background(c.background).verticalScroll(rememberScrollState()).statusBarsPadding()) {
        AdaptiveContainer {
            BackButton { nav.popBackStack() }
            // A missing, non-string or blank owner name falls back to the generic heading.
            Text((u.meta?.get("ownerName") as? String)?.takeIf { it.isNotBlank() }?.let { "Following $it" } ?: "Following a journey",
                style = MaterialTheme.typography.headlineMedium, color = c.textHigh)
            (u.meta?.get("destName") as? String)?.let { Text("To $it", style = MaterialTheme.typography.titleMedium, color = c.textMid) }
            // Until the first read arrives, the status pill and last-update time are replaced by a
            // waiting line.
            if (u.awaitingFirstRead) {
                Text("Waiting for the first update…", color = c.textMid)
            } else Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                // The pill shows the label and colour that freshnessStyle picked for the current
                // freshness.
                StatusPill(style.label, style.color)
                (num(u.state, "serverUpdatedAt") ?: num(u.state, "updatedAt"))?.let {
                    Text("Last update ${TimeFmt.clockWithDay(it.toLong(), System.currentTimeMillis())}",
                        style = MaterialTheme.typography.bodySmall, color = c.textLow)
                }
            }
            // At most one card shows, in this order: ended by owner, then wrapping up, then dark.
            // A dark phone on an ended journey therefore shows no dark warning.
            if (u.endedByOwner) {
                KoodeCard(borderColor = c.accent) { Text("This journey has ended.", color = c.textHigh) }
            } else if (u.wrappingUp) {
                KoodeCard(borderColor = c.accent) { Text("The journey is wrapping up.", color = c.textHigh) }
            } else if (dark.dark) {
                // Concerning darkness uses the danger colour for the border and text, and other
                // darkness uses the warn colour.
                KoodeCard(borderColor = if (dark.concerning) c.danger else c.warn) {
                    // Minutes come from integer division, rounding down, so 179,999 ms shows as 2
                    // min.
                    Text("No location for ${dark.elapsedMs / 60_000} min", color = if (dark.concerning) c.danger else c.warn,
                        style = MaterialTheme.typography.titleSmall)
                    // DarkReason.NONE maps to null, so no reason line is drawn.
                    darkReason(dark.reason)?.let { Text(it, color = c.textMid, style = MaterialTheme.typography.bodySmall) }
                }
            }
            // The map box is a fixed 300 dp tall inside the scrolling column.
            Box(Modifier.fillMaxWidth().height(300.dp)) {
                // No planned route is passed, only the breadcrumb. connected is true only for LIVE
                // or RECENT freshness. The transport mode is taken from the live state first and
                // from the journey meta second.
                JourneyMap(
                    chase = point(u.state, "lat", "lng"),
                    from = point(u.meta, "originLat", "originLng"),
                    to = point(u.meta, "destLat", "destLng"),
                    route = emptyList(),
                    breadcrumb = trail,
                    connected = u.freshness == Freshness.LIVE || u.freshness == Freshness.RECENT,
                    transportKey = u.state?.get("transportMode") as? String ?: u.meta?.get("transportMode") as? String,
                    speedKmh = num(u.state, "speedKmh"),
                )
            }
            // The verified report needs reportReady and no report in progress. Its result goes
            // through onReport like the other button's.
            PrimaryButton("Verified report", { vm.openVerifiedReport(onReport) }, enabled = u.reportReady && !busy)
            // The last-known report is blocked only while a report is busy.
            SecondaryButton("Last-known report", { vm.buildLastKnownReport(onReport) }, enabled = !busy)
            // The error stays visible until a later report returns a file.
            if (failed) Text("The report could not be made. Try again later.", color = c.danger, style = MaterialTheme.typography.bodySmall)
            // The bottom spacer keeps the last button clear of the screen edge.
            Spacer(Modifier.height(Spacing.scrollBottom))
        }
    }
}

/**
 * Maps each freshness to a colour, a label and a flag. The flag is true only for LIVE.
 */
private fun freshnessStyle(f: Freshness, c: KoodeColors): FreshnessStyle = when (f) {
    Freshness.LIVE -> FreshnessStyle(c.accent, "Live", true)
    Freshness.RECENT -> FreshnessStyle(c.accent, "A few minutes ago", false)
    Freshness.STALE -> FreshnessStyle(c.warn, "Not updated lately", false)
    Freshness.OFFLINE -> FreshnessStyle(c.warn, "Offline", false)
    Freshness.UNKNOWN -> FreshnessStyle(c.textLow, "Not known yet", false)
    Freshness.COMPLETED -> FreshnessStyle(c.textMid, "Ended", false)
}

/**
 * Gives a follower-facing sentence for each dark reason, or null for NONE.
 */
private fun darkReason(r: DarkReason): String? = when (r) {
    DarkReason.NONE -> null
    DarkReason.BATTERY_DIED -> "Their battery may have run out."
    DarkReason.POWERED_OFF -> "Their phone may be switched off."
    DarkReason.SIGNAL_LOST -> "They may be out of signal."
    DarkReason.SIM_SWAPPED -> "The SIM in their phone was changed."
}

/** Offers [file] to other apps through the system chooser (FileProvider, res/xml/file_paths.xml). */
private fun sharePdf(context: Context, file: File) {
    // The authority must match the FileProvider declared for the app, and the file must lie under
    // a configured path. Otherwise getUriForFile throws IllegalArgumentException.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", file)
    // The SEND intent is wrapped in a chooser, so the user picks the receiving app each time.
    context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
        type = "application/pdf"
        putExtra(Intent.EXTRA_STREAM, uri)
        // Without this grant, the receiving app could not open the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }, "Share report"))
}
