/*
 * Renders the people a viewer is following as a list of tappable rows. For each followed trip, it
 * reads that trip's latest snapshot and its health from the view model. It then picks a status
 * chip, a display name and a subtitle, and hands them to `PersonRow` with a click action and a
 * detail slot. The click action is remembered per trip and opens that trip's viewer route on the
 * supplied controller. `now` is fixed when the object is built, so every ETA in one pass is
 * formatted against the same instant.
 */
package com.pellevio.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.pellevio.app.core.TimeFmt
import com.pellevio.app.data.local.ViewerTripEntity
import com.pellevio.app.ui.HomeVm
import com.pellevio.app.ui.Routes
import com.pellevio.app.ui.theme.KoodeColors

/**
 * Renders one `PersonRow` per following, with a divider before everything after
 * the first. Content of [PeopleSection]'s settings group.
 */
@Composable
internal fun ColumnScope.PeopleSectionRows(
    following: List<ViewerTripEntity>,
    vm: HomeVm,
    colors: KoodeColors,
    controller: NavHostController,
    now: Long,
) {
        following.forEachIndexed { index, f ->
            if (index > 0) { RowDivider() }
            val snapshot = vm.snapshot(f.accessKey)
            // Checks run in order and the first match wins, so an expired trip shows "Ended" even
            // if it is also unreachable or flagged CONCERN.
            val (chip, chipColor) = when {
                f.expired -> "Ended" to colors.textLow
                f.unreachableSinceMs != null -> "Waiting" to colors.warn
                vm.followHealth(f.accessKey) == "CONCERN" -> "Needs a look" to colors.danger
                vm.followHealth(f.accessKey) == "ATTENTION" -> "Keep an eye" to colors.warn
                else -> "On the way" to colors.accent
            }
            // Falls back to the trip label when there is no snapshot or the snapshot has no owner
            // name.
            val name = snapshot?.ownerName ?: f.label
            val sub = when {
                f.expired -> "Journey ended"
                // For example, destination "Airport" with a null ETA gives just "To Airport".
                snapshot?.destination != null -> "To ${snapshot.destination}" + (snapshot.etaLikelyMs?.let { eta -> " · ETA ${TimeFmt.clockWithDay(eta, now)}" } ?: "")
                else -> f.label
            }
            // The click lambda is rebuilt on first composition, or when the controller instance or
            // this trip changes. Otherwise the same instance is reused.
            val onClick = remember(controller, f) { { controller.navigate(Routes.viewer(f.accessKey)) } }
            PersonRow(
                name = name,
                subtitle = sub,
                chipLabel = chip,
                chipColor = chipColor,
                onClick = onClick,
                detail = { PeopleSectionRowDetail(vm, f, colors) },
            )
        }
}
