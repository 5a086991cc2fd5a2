package com.pellevio.app.data

import kotlinx.coroutines.Deferred

/** Waits for the pending reverse-geocode lookup. */
private suspend fun awaitPlace(d: Deferred<String?>): String? = d.await()
