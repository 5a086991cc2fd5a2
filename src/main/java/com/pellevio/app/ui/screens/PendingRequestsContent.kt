/*
 * Lays out one row per pending follow request inside a column. Each row shows the requester's name
 * and two buttons that send approve or deny for that request's token to DriverVm. Each request is
 * a loosely typed map that is read by key.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.theme.KoodeColors

@Composable
internal fun ColumnScope.PendingRequestsContent(
    pendingReqs: List<Map<String, Any>>,
    colors: KoodeColors,
    vm: DriverVm
) {
    pendingReqs.forEach { req ->
        val name = req["name"] as? String ?: "Unknown"
        val token = req["token"] as? String
        // Requests without a token get no row
        if (token != null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the name all the width the two buttons leave, which pushes
                // the buttons to the row's end.
                Text(
                    text = name,
                    modifier = Modifier.weight(1f),
                    color = colors.textHigh,
                    style = MaterialTheme.typography.bodyLarge
                )
                // Both buttons send the same captured token: approve passes true and deny
                // passes false.
                TextButton(
                    onClick = { vm.setViewerApproval(token, true) },
                ) { ApproveButtonLabel(colors) }
                TextButton(
                    onClick = { vm.setViewerApproval(token, false) },
                ) { DenyButtonLabel(colors) }
            }
        }
    }
}
