/*
 * Renders one row per plan version, newest first, each showing a version tag and a destination,
 * mode and optional halt summary. Only rows whose version equals the given plan's version get the
 * accent and high-contrast colours; all others are muted.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pellevio.app.domain.JourneyPlan
import com.pellevio.app.domain.JourneyPlans
import com.pellevio.app.ui.theme.KoodeColors

/** Plan version history rows for the edit-journey sheet, newest first; the current plan is highlighted. */
@Composable
fun ColumnScope.PlanHistoryColumnContent(
  planHistory: List<JourneyPlan>,
  plan: JourneyPlan?,
  colors: KoodeColors,
) {
  // sortedByDescending builds a new list, so the caller's list is untouched; for example, versions
  // 1, 3, 2 render as 3, 2, 1.
  val history = planHistory.sortedByDescending { it.version }
  history.forEach { p ->
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
      Text(
        text = "v${p.version}",
        style = MaterialTheme.typography.titleSmall,
        color = if (plan != null && p.version == plan.version) colors.accent else colors.textLow,
        modifier = Modifier.width(36.dp),
      )
      val detail = buildString {
        append("→ ${p.destination} · ${JourneyPlans.modeWord(p.mode)}")
        // The halt suffix is appended only when plannedHalt is non-null.
        p.plannedHalt?.let { append(", halt $it") }
      }
      Text(
        text = detail,
        style = MaterialTheme.typography.bodyMedium,
        color = if (plan != null && p.version == plan.version) colors.textHigh else colors.textMid,
      )
    }
  }
}
