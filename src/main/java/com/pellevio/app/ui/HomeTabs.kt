package com.pellevio.app.ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Carries a pending tab request until it is consumed. */
object HomeTabs {
    private val _pending = MutableStateFlow<Int?>(null)
    val pending: StateFlow<Int?> = _pending
    fun request(tab: Int) { _pending.value = tab }
    fun consumed() { _pending.value = null }
}
