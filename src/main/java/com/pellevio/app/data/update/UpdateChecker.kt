/*
 * The update check's result type: a newer release that the home feed can mention.
 */
package com.pellevio.app.data.update

object UpdateChecker {
    /** A newer version than the one running. */
    data class Available(val version: String)
}
