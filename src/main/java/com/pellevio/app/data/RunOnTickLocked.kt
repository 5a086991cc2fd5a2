/*
 * Exposes onTickLocked as a suspending TripManager extension that takes no lock of its own.
 */
package com.pellevio.app.data

internal suspend fun TripManager.runOnTickLocked() {
    onTickLocked()
}
