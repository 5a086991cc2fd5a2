/*
 * Wraps a six-argument function and six mutable states as a no-argument function, so the captured
 * values can be used later without being passed in again.
 */
package com.pellevio.app.ui.screens

import androidx.compose.runtime.MutableState

class SettingsTabLambda5(
    val `$text` : Function6<*, *, *, *, *, *, *>,
    val `$error` : MutableState<*>,
    val `$accessCode` : MutableState<*>,
    val `$vehicleMake` : MutableState<*>,
    val `$vehicleModel` : MutableState<*>,
    val `$vehicleColor` : MutableState<*>,
    val `$vehiclePlate` : MutableState<*>
) : Function0<Any?> {

    override fun invoke() : Any? {
        // All seven values are forwarded in constructor order, and the call's result is returned
        // unchanged.
        return `$r8$lambda$ZgQCI_lzHaUKYnVqCQ3t3h37T6k`(`$text`, `$error`, `$accessCode`, `$vehicleMake`, `$vehicleModel`, `$vehicleColor`, `$vehiclePlate`)
    }

}
