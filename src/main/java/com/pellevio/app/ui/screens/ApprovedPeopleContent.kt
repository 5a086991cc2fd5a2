/*
 * Renders the approved viewers inside a column. An empty list shows a prompt to share the journey.
 * Otherwise each viewer gets one row with an avatar, a name and an optional Remove action. A
 * closing note about what viewers hear always appears last. Removal goes straight to the view
 * model, which holds the approval state, so this list changes only when `approved` is passed in
 * again.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.components.PersonAvatar
import com.pellevio.app.ui.theme.KoodeColors
import com.pellevio.app.ui.theme.Spacing

@Composable
internal fun ColumnScope.ApprovedPeopleContent(
  approved: List<Map<String, Any>>,
  colors: KoodeColors,
  vm: DriverVm
) {
  // The empty-state prompt takes the place of the rows, and the footer below still shows.
  if (approved.isEmpty()) {
    Text("No one yet. Share this journey with the people you'd like to keep informed.",
        color = colors.textMid, style = MaterialTheme.typography.bodyMedium)
  }
  approved.forEach { viewer ->
    val name = (viewer["name"] as? String)?.ifBlank { "Someone" } ?: "Someone"
    val key = viewer["token"] as? String
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
      PersonAvatar(name, 32.dp)
      Spacer(Modifier.width(Spacing.sm))
      Text(name, color = colors.textHigh, style = MaterialTheme.typography.bodyLarge,
          modifier = Modifier.weight(1f))
      // A viewer without a string token gets no Remove button, since there is no key to pass to
      // setViewerApproval.
      if (key != null) {
        TextButton(onClick = { vm.setViewerApproval(key, false) }) {
          Text("Remove", color = colors.danger)
        }
      }
    }
  }
  Text("They hear about meaningful moments of this journey only — never your coaching, and nothing after it ends.",
      color = colors.textLow, style = MaterialTheme.typography.bodySmall)
}
