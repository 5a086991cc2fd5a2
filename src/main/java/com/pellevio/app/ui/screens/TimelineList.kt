/*
 * The journey timeline: timelineItems turns the stored events into rows (newest first, only the
 * types EventTypes keeps in the timeline), and TimelineList draws them; a tap on an editable row
 * hands it to the caller.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pellevio.app.core.TimeFmt
import com.pellevio.app.domain.EventTypes
import com.pellevio.app.domain.Halts
import com.pellevio.app.domain.TransportCatalog
import com.pellevio.app.ui.components.ArtImage
import com.pellevio.app.ui.components.KoodeArt
import com.pellevio.app.ui.theme.KoodeTheme
import com.pellevio.app.ui.theme.Spacing
import java.util.Locale

/**
 * Each listed event type maps to an emoji and a short label. A type missing here gets a "•" and a
 * label built from its own name in timelineItems, so SOME_TYPE becomes "Some type". Some emojis
 * are shared: both mode-change and new-stage rows show 🔁, and both arrival and new-destination
 * rows show 📍.
 */
private val LABELS = mapOf(
    EventTypes.TRIP_STARTED to ("🚩" to "Journey started"), EventTypes.TRIP_PAUSED to ("⏸" to "Paused"),
    EventTypes.TRIP_RESUMED to ("▶" to "Resumed"), EventTypes.TRIP_COMPLETED to ("🏁" to "Journey ended"),
    EventTypes.STOP_STARTED to ("⏹" to "Stopped"), EventTypes.STOP_ENDED to ("➡" to "Moving again"),
    EventTypes.ARRIVAL_DETECTED to ("📍" to "Arrived"), EventTypes.TRAVEL_MODE_CHANGED to ("🔁" to "Changed mode"),
    EventTypes.LEG_STARTED to ("🔁" to "New stage"), EventTypes.LEG_COMPLETED to ("✔" to "Stage done"),
    EventTypes.HALT_CONFIRMED to ("🛑" to "Halt"), EventTypes.HALT_RESUMED to ("➡" to "Back on the road"),
    EventTypes.WATER_REPORTED to ("💧" to "Had water"), EventTypes.TEA_COFFEE_REPORTED to ("☕" to "Had tea"),
    EventTypes.SNACK_REPORTED to ("🍪" to "Had a snack"), EventTypes.BREAK_CHECKPOINT to ("😌" to "Break"),
    EventTypes.SOS_ACTIVATED to ("🆘" to "SOS"), EventTypes.DEVICE_BACK_ONLINE to ("📶" to "Back on the map"),
    EventTypes.QUICK_NOTE to ("📝" to "Note"), EventTypes.DESTINATION_CHANGED to ("📍" to "New destination"),
)

/** The timeline rows of [events], newest first. */
fun timelineItems(events: List<TimelineEvent>): List<TimelineItem> =
    events.filter { EventTypes.inTimeline(it.type, it.payload) }.sortedByDescending { it.timeMs }.map { e ->
        val (emoji, label) = LABELS[e.type]
            ?: ("•" to e.type.lowercase(Locale.ROOT).replace('_', ' ').replaceFirstChar { it.uppercase() })
        // The detail line is the first non-blank string among the payload's place, text and note.
        // Failing that, it is the payload's mode run through TransportCatalog.label. Failing that,
        // it is the label of the Halts.Type whose name equals the payload's type. For example,
        // {note: " ", mode: "WALK"} skips the blank note and shows TransportCatalog.label("WALK").
        // If all three miss, detail is null and the row has no second line.
        val detail = listOf("place", "text", "note").firstNotNullOfOrNull { (e.payload[it] as? String)?.takeIf(String::isNotBlank) }
            ?: (e.payload["mode"] as? String)?.let { TransportCatalog.label(it) }
            ?: Halts.Type.entries.firstOrNull { it.name == e.payload["type"] }?.label
        // filterValues keeps the nullable value type, so the cast is needed. It holds because
        // every null value has just been dropped from the map.
        @Suppress("UNCHECKED_CAST")
        TimelineItem(e.timeMs, emoji, label, detail, KoodeArt.event(e.type, e.payload), e.id, e.type,
            e.payload.filterValues { it != null } as Map<String, Any>)
    }

/** The rows of [items] with their times against [now]; [onEdit] gets a tapped editable row. */
@Composable
fun ColumnScope.TimelineList(items: List<TimelineItem>, now: Long, onEdit: (TimelineItem) -> Unit) {
    // The theme's colour set is read once and used for every text below.
    val c = KoodeTheme.colors
    // An empty list shows only this placeholder, and the loop below then draws no rows.
    if (items.isEmpty()) Text("Nothing yet.", color = c.textLow, style = MaterialTheme.typography.bodySmall)
    // Only rows with editable set get a clickable modifier. Other rows get a plain Modifier, so
    // tapping them never calls onEdit.
    items.forEach { item ->
        Row(
            Modifier.fillMaxWidth().then(if (item.editable) Modifier.clickable { onEdit(item) } else Modifier)
                .padding(vertical = Spacing.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The slot is a fixed 28 dp box, so labels line up whether a row shows art or an
            // emoji.
            Box(Modifier.size(28.dp), contentAlignment = Alignment.Center) {
                // Art from KoodeArt.event wins, and the emoji is the fallback when it gave none.
                if (item.art != null) ArtImage(item.art, 28.dp) else Text(item.emoji)
            }
            Spacer(Modifier.width(Spacing.sm))
            // Weight 1 lets the label column take all the width left over, which pushes the time
            // to the row's end.
            Column(Modifier.weight(1f)) {
                Text(item.label, color = c.textHigh, style = MaterialTheme.typography.bodyMedium)
                // The detail line is drawn only when timelineItems found one.
                item.detail?.let { Text(it, color = c.textLow, style = MaterialTheme.typography.bodySmall) }
            }
            // The time is formatted against the caller's now, so it changes only when the caller
            // passes a new value.
            Text(TimeFmt.clockWithDay(item.timeMs, now), color = c.textLow, style = MaterialTheme.typography.bodySmall)
        }
    }
}
