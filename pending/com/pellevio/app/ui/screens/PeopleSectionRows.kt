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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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
internal class PeopleSectionRows(
    private val following: List<ViewerTripEntity>,
    private val vm: HomeVm,
    private val colors: KoodeColors,
    private val controller: NavHostController,
    private val now: Long,
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(
        scope: ColumnScope,
        composer: Composer,
        changed: Int,
    ) {
        // When the change bits report nothing new and the composer allows skipping, jump to the
        // group end so the previous rows are kept without being rebuilt.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Tracing is opened only while a trace is active, and closed by the matching check after
        // the loop.
        if (isTraceInProgress()) {
            traceEventStart(1423361267, changed, -1, "com.pellevio.app.ui.screens.PeopleSection.<anonymous> (HomeScreen.kt:1117)")
        }
        following.forEachIndexed { index, f ->
            composer.startReplaceGroup(-204958785)
            if (index > 0) { RowDivider(composer, 0) }
            composer.endReplaceGroup()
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
            composer.startReplaceGroup(-569283757)
            // The click lambda is rebuilt on first composition, or when the controller instance or
            // this trip changes. Otherwise the same instance is reused.
            val invalid = composer.changedInstance(controller) or composer.changed(f)
            var remembered = composer.rememberedValue()
            if (invalid || remembered == Composer.Empty) {
                val result = { controller.navigate(Routes.viewer(f.accessKey)) }
                composer.updateRememberedValue(result)
                remembered = result
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            composer.endReplaceGroup()
            PersonRow(
                name = name,
                subtitle = sub,
                chipLabel = chip,
                chipColor = chipColor,
                onClick = onClick,
                detail = rememberComposableLambda(-46986331, true, PeopleSectionRowDetail(vm, f, colors), composer, 54),
                composer = composer,
                changed = 196608,
                mask = 0
            )
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
