/*
 * Shows the stored events as a timeline under a short hint, and turns a tap on an item into an
 * edit request. Each stored event is decoded into a TimelineEvent and passed through
 * timelineItems. The resulting list is rendered against the current time. The tapped item goes
 * into the shared editing state.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.pellevio.app.data.EventCodec
import com.pellevio.app.data.local.EventEntity
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.Spacing

@Composable
internal fun ColumnScope.DriverScreenTimelineColumn(
    colors: KoodeColors,
    now: Long,
    events: State<List<EventEntity>>,
    editing: MutableState<TimelineItem?>,
) {
    // Reading the value here subscribes this composable to event changes, and the value also
    // serves as the remember key.
    val eventsValue = events.value
    // Rebuilt only when the stored events change.
    val items = remember(eventsValue) {
        // Each payloadJson is decoded on every rebuild of the list, not on every recomposition.
        timelineItems(
            eventsValue.map { event ->
                TimelineEvent(
                    event.eventId,
                    event.type,
                    event.eventTimeMs,
                    EventCodec.payloadFromJson(event.payloadJson),
                )
            }
        )
    }
    Text(
        text = "Tap one of your own entries to change its time or remove it.",
        color = colors.textLow,
        style = MaterialTheme.typography.bodySmall,
    )
    Spacer(Modifier.height(Spacing.sm))
    // The tapped item is written to editing and replaces any item already there.
    TimelineList(items, now) {
        editing.value = it
    }
}
