/*
 * Adapts a collector of event lists so that null lists from upstream reach it as empty lists.
 */
package com.pellevio.app.data.remote

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each emitted list to [collector], replacing null with an empty list.
 */
internal class EventsMapCollector(
    private val collector: FlowCollector<List<Map<String, Any?>>>,
) : FlowCollector<List<Map<String, Any?>>?> {
    /**
     * The downstream collector never receives null.
     */
    override suspend fun emit(value: List<Map<String, Any?>>?) { collector.emit(value ?: emptyList()) }
}
