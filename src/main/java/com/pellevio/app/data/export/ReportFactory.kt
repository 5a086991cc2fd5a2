/*
 * Builds the reports from a journey's figures and rows: the timeline report (figures, route map,
 * legs, stops and the timeline of events) and the money report (what was spent by category, each
 * expense, what each mode's fare came to, tolls and the prompts not answered yet); and, for a
 * follower, the last-known report from what the journey last shared. Route maps get a street-map
 * backdrop from MapSnapshots when one can be had.
 */
package com.pellevio.app.data.export

import android.content.Context
import com.pellevio.app.core.TimeFmt
import com.pellevio.app.data.export.report.Block
import com.pellevio.app.data.export.report.Donut
import com.pellevio.app.data.export.report.Facts
import com.pellevio.app.data.export.report.Footnote
import com.pellevio.app.data.export.report.Icon
import com.pellevio.app.data.export.report.Report
import com.pellevio.app.data.export.report.RouteMap
import com.pellevio.app.data.export.report.Table
import com.pellevio.app.data.export.report.Tiles
import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.EventEntity
import com.pellevio.app.data.local.ExpenseEntity
import com.pellevio.app.data.local.LocationSampleEntity
import com.pellevio.app.domain.DarkAssessment
import com.pellevio.app.domain.EventTypes
import com.pellevio.app.domain.Expenses
import com.pellevio.app.domain.FareValue
import com.pellevio.app.domain.Halts
import com.pellevio.app.domain.JourneyAnalytics
import com.pellevio.app.domain.Measures
import com.pellevio.app.domain.Pictures
import com.pellevio.app.domain.TransportCatalog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/** Report builders. */
object ReportFactory {
    /**
     * Size in points of every route map: both numbers are passed to MapSnapshots.backdrop, and
     * MAP_H also sets the height RouteMap draws, which adds its own 10-point margin below.
     */
    private const val MAP_W = 515f
    private const val MAP_H = 220f

    /**
     * The timeline report of a journey, or its money report when [money]. [report] is the journey's
     * JourneyAnalytics report; the map follows [drawn] (the drawn path) when there is one, else the
     * recorded [samples].
     */
    suspend fun journey(
        context: Context,
        trip: ActiveTripEntity,
        report: JourneyAnalytics.JourneyReport,
        measures: Measures,
        passCrossings: Int,
        events: List<EventEntity>,
        samples: List<LocationSampleEntity>,
        originLabel: String,
        destLabel: String,
        fastagSummary: String,
        drawn: List<LocationSampleEntity>,
        expenses: List<ExpenseEntity>,
        opportunities: List<Expenses.Opportunity>,
        money: Boolean,
    ): Report {
        // The day is formatted in the phone's locale, so weekday and month names follow its
        // language; the file name below uses Locale.ROOT instead, so it reads the same in every
        // language.
        val day = SimpleDateFormat("EEE d MMM yyyy", Locale.getDefault()).format(Date(report.startMs))
        // Modes come from the legs in order with repeats dropped, so legs by car, bus and car
        // again list two labels, car's then bus's; a journey with no legs falls back to the trip's
        // own transport mode.
        val modes = report.legs.map { it.mode }.ifEmpty { listOf(trip.transportMode) }.distinct()
            .joinToString(", ") { TransportCatalog.label(it) }
        val subtitle = "$day · ${TimeFmt.clock(report.startMs)} – ${TimeFmt.clock(report.endMs)} · $modes"
        // The footer records when the report was built, from the current clock, shown by
        // TimeFmt.clockWithDay against the journey's end time.
        val footer = "Koode · $originLabel → $destLabel · made on this phone ${TimeFmt.clockWithDay(System.currentTimeMillis(), report.endMs)}"
        // Only one of the two section sets is built; the money report draws no map, so the path is
        // put together only for the timeline.
        val sections = if (money) moneySections(report, measures, passCrossings, events, fastagSummary, expenses, opportunities)
        else {
            // A drawn path replaces the recorded samples entirely rather than merging with them;
            // either way the points are ordered by time, because RouteMap joins them in list order
            // and marks the first as start and the last as end.
            val path = (drawn.ifEmpty { samples }).sortedBy { it.tMs }.map { it.lat to it.lng }
            timelineSections(context, report, events, path)
        }
        // The name joins the start date as yyyy-MM-dd, the report kind and at most the first 8
        // characters of the trip id, so the timeline and money reports of one trip get different
        // names.
        val name = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date(report.startMs))
        return Report("koode-$name-${if (money) "money" else "timeline"}-${trip.tripId.take(8)}",
            "$originLabel → $destLabel", subtitle, sections, footer)
    }

    private suspend fun timelineSections(
        context: Context,
        report: JourneyAnalytics.JourneyReport,
        events: List<EventEntity>,
        path: List<Pair<Double, Double>>,
    ): List<Report.Section> {
        // The Legs tile shows the picture of the first leg's mode; with no legs, or a mode
        // Pictures.mode gives no picture for, that tile has no icon.
        val tiles = Tiles(listOf(
            Tiles.Tile(distance(report.metres), "Distance", accent = true),
            Tiles.Tile(duration(report.ms), "On the way"),
            Tiles.Tile(duration(report.movingMs), "Moving"),
            Tiles.Tile("${report.stops.size}", "Stops", Icon("rest")),
            Tiles.Tile(duration(report.stoppedMs), "Stopped"),
            Tiles.Tile("${report.legs.size}", "Legs", report.legs.firstOrNull()?.let { l -> Pictures.mode(l.mode)?.let { Icon(it) } }),
        ))
        val legs = Table(
            listOf(Table.Column("Mode", 1.1f), Table.Column("From", 2f), Table.Column("To", 2f),
                Table.Column("Distance", 1f, right = true), Table.Column("Time", 1f, right = true)),
            report.legs.map { listOf(TransportCatalog.label(it.mode), it.fromName, it.toName, distance(it.metres), duration(it.ms)) },
        )
        // An empty stop list becomes a one-line note rather than a table with no rows.
        val stops: Block = if (report.stops.isEmpty()) Footnote("No stops were recorded.") else Table(
            listOf(Table.Column("From", 1f), Table.Column("Until", 1f), Table.Column("Stop", 2f), Table.Column("Length", 1f, right = true)),
            report.stops.map { listOf(TimeFmt.clock(it.startMs), TimeFmt.clock(it.endMs), it.label, duration(it.ms)) },
        )
        // Events are sorted by their own time; each row holds the time, the type turned into words
        // and a detail taken from the payload. EventTypes.inTimeline is given the payload too, so
        // one event of a type can be kept while another of the same type is dropped.
        val timeline = events.sortedBy { it.eventTimeMs }.mapNotNull { e ->
            val payload = payload(e.payloadJson)
            if (!EventTypes.inTimeline(e.type, payload)) null
            else listOf(TimeFmt.clock(e.eventTimeMs), words(e.type), detail(payload))
        }
        // The Timeline section always ends with the note on distances and clocks, after either the
        // empty note or the tables, which split a long timeline into tables of 30 rows each.
        return listOf(
            Report.Section(null, listOf(tiles)),
            Report.Section("Route", listOf(RouteMap(path, MapSnapshots.backdrop(context, path, MAP_W, MAP_H), MAP_H))),
            Report.Section("Legs", listOf(legs)),
            Report.Section("Stops", listOf(stops)),
            Report.Section("Timeline", (if (timeline.isEmpty()) listOf(Footnote("Nothing was logged on the way."))
                else tables(listOf(Table.Column("Time", 1f), Table.Column("What", 2f), Table.Column("Detail", 3f)), timeline))
                + Footnote("Distances follow the recorded fixes; times are this phone's clock.")),
        )
    }

    private fun moneySections(
        report: JourneyAnalytics.JourneyReport,
        measures: Measures,
        passCrossings: Int,
        events: List<EventEntity>,
        fastagSummary: String,
        expenses: List<ExpenseEntity>,
        opportunities: List<Expenses.Opportunity>,
    ): List<Report.Section> {
        val total = report.totalCost
        // Metres divided by 1000 gives kilometres; the rate is only shown from 1 km up: 500 spent
        // over 12 500 m is 500 / 12.5 = 40 per km, while over 600 m the tile shows a dash.
        val km = report.metres / 1000
        val tiles = Tiles(listOf(
            Tiles.Tile(measures.money(total), "Spent", accent = true),
            Tiles.Tile(if (km >= 1) measures.money(total / km) else "–", "Per km"),
            Tiles.Tile("${expenses.size}", "Expenses"),
        ))
        // With no costs by category the section is only the note, and the expense table is skipped
        // too; otherwise the donut has one slice per category, labelled with its count such as
        // "3×", followed by every expense in time order with a Total row under the last table.
        val spent: List<Block> = if (report.costs.isEmpty()) listOf(Footnote("No expenses were noted.")) else listOf(
            Donut(report.costs.map { Donut.Slice(it.label, it.amount, picture(it.category)?.let { p -> Icon(p) }, "${it.count}×") },
                measures.money(total), "spent") { measures.money(it) },
        ) + tables(
            listOf(Table.Column("Time", 1f), Table.Column("What", 2f), Table.Column("Amount", 1f, right = true)),
            expenses.sortedBy { it.tMs }.map {
                // Each row's category comes from JourneyAnalytics.categoryOf with the expense id
                // and the events, since an expense row itself holds only its time and amount.
                listOf(TimeFmt.clock(it.tMs), JourneyAnalytics.label(JourneyAnalytics.categoryOf(it.id, events)), measures.money(it.amount))
            },
            listOf("Total", "", measures.money(total)),
        )
        // Each fare's rate per km is its cost over metres times 1000: 120 over 8 000 m gives 120 /
        // 8000 × 1000 = 15 a km. With no distance the lambda returns null instead of dividing by
        // zero.
        val fares = FareValue.lines(report.fares, report.metres, report.ms, total, { measures.money(it) }) { cost, metres ->
            if (metres > 0) "${measures.money(cost / metres * 1000)} a km" else null
        }
        // The facts keep a fixed order: tolls, crossings on a pass, then one line per opportunity
        // still open; closed ones are left out.
        val facts = buildList {
            if (fastagSummary.isNotBlank()) add("Tolls" to fastagSummary)
            if (passCrossings > 0) add("Crossings on a pass" to "$passCrossings")
            opportunities.filter { it.open }.forEach { add("Not noted yet" to "${it.category.emoji} ${it.label}") }
        }
        // listOfNotNull drops the Fares and Also sections when they would be empty; the tiles, the
        // spending section and the closing note are always present.
        return listOfNotNull(
            Report.Section(null, listOf(tiles)),
            Report.Section("Where the money went", spent),
            fares.takeIf { it.isNotEmpty() }?.let { l -> Report.Section("Fares", l.map { Footnote(it) }) },
            facts.takeIf { it.isNotEmpty() }?.let { Report.Section("Also", listOf(Facts(it))) },
            Report.Section(null, listOf(Footnote("This document is yours alone; it is never sent to anyone following you."))),
        )
    }

    /**
     * What a follower last received of a journey: where and when it was last seen, how the phone
     * was doing, the breadcrumb on a map and the latest events. Null when nothing was ever read.
     * [ref] names the journey in the file name and the footer.
     */
    suspend fun lastKnown(
        ctx: Context,
        meta: Map<String, Any?>?,
        state: Map<String, Any?>?,
        events: List<Map<String, Any?>>,
        dark: DarkAssessment,
        ref: String,
    ): Report? {
        // Either the metadata or the state is enough to build a report; each field missing below
        // falls back to a default label or is left out.
        if (meta == null && state == null) return null
        val origin = meta?.get("originName") as? String ?: "Start"
        val dest = meta?.get("destName") as? String ?: "Destination"
        fun num(k: String) = state?.get(k) as? Number
        val now = System.currentTimeMillis()
        // Last seen prefers the time of the last location and falls back to the state's update
        // time; both arrive as Number and are turned into Long.
        val seen = (num("lastLocationAt") ?: num("updatedAt"))?.toLong()
        val lat = num("lat")?.toDouble(); val lng = num("lng")?.toDouble()
        // The path is every event carrying both coordinates, in the order given, with the state's
        // own position appended last, so the map's end dot is the latest known position; events
        // missing either coordinate are skipped.
        val path = events.mapNotNull { e ->
            val a = e["lat"] as? Number; val b = e["lng"] as? Number
            if (a != null && b != null) a.toDouble() to b.toDouble() else null
        } + listOfNotNull(if (lat != null && lng != null) lat to lng else null)
        // listOfNotNull drops Last position when either coordinate is missing and Battery when
        // none was sent; toInt truncates, so 87.9 shows as 87%. The dark reason's enum name is
        // lowercased with underscores as spaces, and a missing dark start reads "a while".
        val facts = Facts(listOfNotNull(
            "From" to origin,
            "To" to dest,
            "Travelling" to TransportCatalog.label(meta?.get("transportMode") as? String),
            "Last seen" to (seen?.let { TimeFmt.clockWithDay(it, now) } ?: "Not yet"),
            if (lat != null && lng != null) "Last position" to String.format(Locale.ROOT, "%.5f, %.5f", lat, lng) else null,
            num("battery")?.let { "Battery" to "${it.toInt()}%" },
            "Signal" to if (dark.dark) "Dark since ${dark.sinceMs?.let { TimeFmt.clockWithDay(it, now) } ?: "a while"}" +
                " (${dark.reason.name.lowercase(Locale.ROOT).replace('_', ' ')})" else "Sharing",
        ))
        // Only the final 40 events of the list become rows, in the list's own order; a missing
        // time or type leaves that cell empty. tables then splits 40 rows into tables of 30 and
        // 10.
        val rows = events.takeLast(40).map { e ->
            listOf((e["eventTimeMs"] as? Number)?.let { TimeFmt.clockWithDay(it.toLong(), now) } ?: "",
                (e["type"] as? String)?.let { words(it) } ?: "")
        }
        // The route and events sections are dropped when there is nothing to show them, so a
        // report built from metadata or state alone holds just the facts and the closing note.
        val sections = listOfNotNull(
            Report.Section(null, listOf(facts)),
            path.takeIf { it.isNotEmpty() }?.let {
                Report.Section("Last known route", listOf(RouteMap(it, MapSnapshots.backdrop(ctx, it, MAP_W, MAP_H), MAP_H)))
            },
            rows.takeIf { it.isNotEmpty() }?.let {
                Report.Section("Latest events", tables(listOf(Table.Column("Time", 1f), Table.Column("What", 2f)), it))
            },
            Report.Section(null, listOf(Footnote("What this phone last received of the journey; not its verified report."))),
        )
        // The subtitle's time is when the report was built, not when the journey was last seen.
        return Report("koode-last-known-$ref", "$origin → $dest",
            "Last known · ${TimeFmt.clockWithDay(now, now)}", sections, "Koode · last-known report · $ref")
    }

    /** [rows] as tables of at most 30 rows, so that each fits on a page; [total] ends the last. */
    private fun tables(columns: List<Table.Column>, rows: List<List<String>>, total: List<String>? = null): List<Block> =
        rows.chunked(30).let { c -> c.mapIndexed { i, r -> Table(columns, r, total.takeIf { i == c.lastIndex }) } }

    /** "HALT_CONFIRMED" → "Halt confirmed". */
    private fun words(type: String) = type.lowercase(Locale.ROOT).replace('_', ' ').replaceFirstChar { it.uppercase() }

    /** A timeline row's detail from its payload: a place, a note, a mode or a halt kind. */
    private fun detail(payload: Map<String, Any?>): String =
        listOf("place", "note", "text").firstNotNullOfOrNull { (payload[it] as? String)?.takeIf(String::isNotBlank) }
            ?: (payload["mode"] as? String)?.let { TransportCatalog.label(it) }
            ?: Halts.Type.entries.firstOrNull { it.name == payload["type"] }?.label ?: ""

    /** The illustration of an expense category: its own, or the mode whose fare it is. */
    private fun picture(c: Expenses.Category): String? = when (c) {
        // Fuel, food and stay have pictures of their own; any other category takes the picture of
        // the first catalog mode whose fare category it is, and is null when there is none,
        // leaving its donut slice without an icon.
        Expenses.Category.FUEL -> "fuel"
        Expenses.Category.FOOD -> "food"
        Expenses.Category.STAY -> "stay"
        else -> TransportCatalog.ALL.firstOrNull { Expenses.Category.fareFor(it.key) == c }?.let { Pictures.mode(it.key) }
    }

    /**
     * Below 1000 m the metres are truncated, so 999.9 m shows as 999 m; from there it is
     * kilometres to one decimal in the phone's locale, so 1234 m gives 1.2 km, or 1,2 km where a
     * comma is the decimal mark.
     */
    private fun distance(m: Double) = if (m < 1000) "${m.toInt()} m" else String.format(Locale.getDefault(), "%.1f km", m / 1000)

    private fun duration(ms: Long): String {
        // Adding 30 000 ms before dividing rounds to the nearest minute: 89 999 ms gives 1 min, 90
        // 000 ms gives 2 min, and anything under 30 s gives 0 min.
        val min = (ms + 30_000) / 60_000
        // From 60 minutes up it is hours and zero-padded minutes: 3 690 000 ms rounds to 62 min
        // and reads 1 h 02 min.
        return if (min < 60) "$min min" else String.format(Locale.ROOT, "%d h %02d min", min / 60, min % 60)
    }

    /**
     * A null payload is read as an empty object and malformed JSON yields an empty map instead of
     * throwing, so callers always get a map.
     */
    private fun payload(json: String?): Map<String, Any?> = runCatching {
        // Values stay as org.json returns them, so a JSON null arrives as JSONObject.NULL rather
        // than null, and the String casts in detail pass over it.
        JSONObject(json ?: "{}").let { o -> o.keys().asSequence().associateWith { o.opt(it) } }
    }.getOrDefault(emptyMap())
}
