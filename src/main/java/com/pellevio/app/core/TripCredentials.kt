/*
 * The shape of what a follower types to join a journey: the journey number and its passcode.
 */
package com.pellevio.app.core

/** Journey number and passcode rules. */
object TripCredentials {
    const val CODE_LENGTH = 8
    const val PASSCODE_LENGTH = 6

    fun isCompleteCode(code: String): Boolean = code.length == CODE_LENGTH && code.all { it in '0'..'9' }

    fun isCompletePasscode(passcode: String): Boolean =
        passcode.length == PASSCODE_LENGTH && passcode.all { it in '0'..'9' }
}
