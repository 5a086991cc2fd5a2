/*
 * Wraps the pending follow requests in a KoodeCard with a title in the warn color. It hands the
 * list, colors and view model to PendingRequestsContent, which draws the rows and forwards button
 * clicks.
 */
package com.pellevio.app.ui.screens

import androidx.compose.runtime.Composable

import com.pellevio.app.ui.DriverVm
import com.pellevio.app.ui.components.KoodeCard
import com.pellevio.app.ui.theme.KoodeColors

@Composable
internal fun PendingRequestsCard(
    colors: KoodeColors,
    pendingReqs: List<Map<String, Any>>,
    vm: DriverVm
) {
    KoodeCard(
        title = "Who wants to follow you",
        titleColor = colors.warn,
    ) {
        PendingRequestsContent(
            pendingReqs = pendingReqs,
            colors = colors,
            vm = vm
        )
    }
}
