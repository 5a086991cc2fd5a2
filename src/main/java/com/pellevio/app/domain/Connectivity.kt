/*
 * Three connectivity levels, from ONLINE through DEGRADED to OFFLINE.
 */
package com.pellevio.app.domain

enum class Connectivity {
  ONLINE,

  DEGRADED,

  OFFLINE,
}
