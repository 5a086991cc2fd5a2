/*
 * Wraps a flow whose event lists may be null so that its collectors get an empty list in place of
 * each null.
 */
package com.pellevio.app.data.remote

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps a nullable-emitting flow into a non-null one, with null becoming an empty list. */
internal class EventsMappedFlow(
    private val flow: Flow<List<Map<String, Any?>>?>,
) : Flow<List<Map<String, Any?>>> {
    override suspend fun collect(collector: FlowCollector<List<Map<String, Any?>>>) {
        // Each call collects the source flow again, passing every item through EventsMapCollector.
        flow.collect(EventsMapCollector(collector))
    }
}
