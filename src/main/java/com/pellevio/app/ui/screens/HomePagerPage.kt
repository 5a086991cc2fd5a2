/*
 * Draws one page of the home pager as a vertically scrolling column that fades with distance from
 * the current page and shows the feed, journeys, people or settings section by page index. Each
 * page keeps its own scroll position in scrolls, indexed by page, and reads trip, following and
 * update data from the State holders as it composes. The journeys delete callback only stores the
 * chosen string in deleteTarget and deletes nothing here.
 */
package com.pellevio.app.ui.screens

import android.content.Context

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.pellevio.app.data.local.ActiveTripEntity
import com.pellevio.app.data.local.ViewerTripEntity
import com.pellevio.app.data.update.UpdateChecker
import com.pellevio.app.ui.HomeVm
import com.pellevio.app.ui.components.AdaptiveContainer
import com.pellevio.app.ui.theme.Spacing

import kotlin.math.abs

internal class HomePagerPage(
    private val pager: PagerState,
    private val scrolls: List<ScrollState>,
    private val topInset: Float,
    private val nav: NavHostController,
    private val vm: HomeVm,
    private val profileComplete: Boolean,
    private val startJourney: () -> Unit,
    private val scheduleJourney: () -> Unit,
    private val context: Context,
    private val active: State<ActiveTripEntity?>,
    private val allTrips: State<List<ActiveTripEntity>>,
    private val following: State<List<ViewerTripEntity>>,
    private val update: State<UpdateChecker.Available?>,
    private val deleteTarget: MutableState<String?>,
) {
    @Composable
    fun PagerScope.Page(page: Int) {
        // scrolls needs an entry for every page index, or scrolls[page] throws.
        Column(
            modifier = Modifier
                .fillMaxSize()
                // Fade pages as they move away from the current one.
                .graphicsLayer {
                    // For example, with currentPage 1 and offset 0.4, page 2 gets |1-2+0.4| = 0.6
                    // and alpha 1-0.18 = 0.82. Pages a full page or more away are capped at 1, so
                    // alpha never drops below 0.7.
                    val distance = abs(pager.currentPage - page + pager.currentPageOffsetFraction).coerceIn(0f, 1f)
                    alpha = 1f - distance * 0.3f
                }
                .verticalScroll(scrolls[page]),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(topInset.dp + Spacing.sm))
            AdaptiveContainer {
                // Any index other than 0, 1 or 2 shows the settings tab.
                when (page) {
                    0 -> {
                        val openSetupAction = remember(nav, context) { { openSetup(nav, context) } }
                        HomeFeed(nav, vm, active.value, allTrips.value, following.value, profileComplete, update.value, startJourney, scheduleJourney, openSetupAction)
                    }
                    1 -> {
                        // With no keys the lambda is built once, and it writes through the
                        // MutableState, so every call still updates deleteTarget.
                        val onDelete = remember { { id: String -> deleteTarget.value = id } }
                        JourneysSection(nav, vm, active.value, allTrips.value, startJourney, scheduleJourney, onDelete)
                    }
                    2 -> {
                        val openSetupAction = remember(nav, context) { { openSetup(nav, context) } }
                        PeopleSection(nav, vm, following.value, profileComplete, openSetupAction)
                    }
                    else -> SettingsTab(nav)
                }
            }
            Spacer(Modifier.height(Spacing.section))
        }
    }
}
