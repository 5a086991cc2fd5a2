/*
 * Holds text shared into the app (a place name or a map link) until the create screen takes it.
 * It also remembers when the place picker sent the user to copy a link elsewhere, so that the
 * clipboard text found on return can be handed in as if it had been shared.
 */
package com.pellevio.app.ui

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Shared text waiting for the create screen. */
object SharedPlaceInbox {
    private val _pending = MutableStateFlow<String?>(null)
    val pending: StateFlow<String?> = _pending

    /** True while the place picker is on screen; it takes shared text itself then. */
    @Volatile var pickerOpen: Boolean = false

    /** True between [awaitReturnedClip] and the next clipboard hand-in. */
    @Volatile var isAwaiting: Boolean = false
        private set

    fun offer(text: String?) {
        val t = text?.trim().orEmpty()
        if (t.isNotEmpty()) _pending.value = t
    }

    fun take(): String? = _pending.value.also { _pending.value = null }

    /** Marks that the user left to copy a link; the next focus return reads the clipboard. */
    fun awaitReturnedClip() { isAwaiting = true }

    /** The clipboard text found on return (null when there was none) ends the wait. */
    fun acceptReturnedClip(text: String?) {
        isAwaiting = false
        offer(text)
    }
}

/** Puts the text of an ACTION_SEND text/plain intent into [SharedPlaceInbox]. */
fun acceptShare(activity: Activity, intent: Intent?) {
    if (intent?.action != Intent.ACTION_SEND || intent.type?.startsWith("text/") != true) return
    SharedPlaceInbox.offer(intent.getStringExtra(Intent.EXTRA_TEXT))
}

/** Hands the link of an ACTION_VIEW intent to [FollowLinkInbox]. */
fun acceptViewLink(activity: Activity, intent: Intent?) {
    if (intent?.action != Intent.ACTION_VIEW) return
    FollowLinkInbox.offer(intent.data)
}
