/*
 * Causes for a device going quiet, with NONE meaning no cause.
 */
package com.pellevio.app.domain

/** Why the device has gone dark. */
enum class DarkReason {
  NONE,

  BATTERY_DIED,

  POWERED_OFF,

  SIGNAL_LOST,

  SIM_SWAPPED,
}
