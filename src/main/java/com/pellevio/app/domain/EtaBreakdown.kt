package com.pellevio.app.domain

/**
 * ETA contributions (seconds).
 */
data class EtaBreakdown(
    val travelSeconds: Long,
    val breakBudgetSeconds: Long,
    val uncertaintySeconds: Long,
    val components: List<EtaComponent>,
)
