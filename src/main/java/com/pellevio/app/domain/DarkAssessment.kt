/*
 * Snapshot of whether the device is dark, why, and for how long.
 */
package com.pellevio.app.domain

data class DarkAssessment(
  val dark: Boolean,
  val reason: DarkReason,
  val concerning: Boolean,
  val sinceMs: Long?,
  val elapsedMs: Long,
  val lastBatteryPct: Int?,
  val escalationStep: Int,
) {
  val silent: Boolean get() = dark && reason != DarkReason.NONE
}
