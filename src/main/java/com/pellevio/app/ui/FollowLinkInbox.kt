package com.pellevio.app.ui

import android.net.Uri
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Holds a follow-link prefill parsed from an inbound link until it is taken. */
object FollowLinkInbox {
    private val _pending = MutableStateFlow<Prefill?>(null)
    val pending: StateFlow<Prefill?> = _pending

    data class Prefill(val code: String, val passcode: String)

    fun offer(uri: Uri?): Boolean {
        val parsed = parseFragment(uri?.fragment) ?: return false
        _pending.value = parsed
        return true
    }

    fun take(): Prefill? = _pending.value.also { _pending.value = null }

    /** Reads a code and passcode, digits only, from a link fragment in key/value or two-part form. */
    fun parseFragment(fragment: String?): Prefill? {
        val f = fragment?.trim()?.removePrefix("#") ?: ""
        if (f.isEmpty()) return null
        // Key/value form.
        if ('=' in f) {
            val kv = f.split(*charArrayOf()).mapNotNull {
                val p = it.split(*charArrayOf(), limit = 2); if (p.size == 2) p[0].trim() to p[1].trim() else null
            }.toMap()
            kv[""]?.filter { ch -> ch.isDigit() }?.let { code ->
                if (code.isNotBlank()) return Prefill(code, kv[""].orEmpty().filter { it.isDigit() })
            }
        }
        // Two-part form: code first, passcode second.
        val parts = f.split(*charArrayOf())
        if (parts.size == 2) {
            val code = parts[0].filter { it.isDigit() }
            val passcode = parts[1].filter { it.isDigit() }
            if (code.isNotBlank()) return Prefill(code, passcode)
        }
        return null
    }
}
