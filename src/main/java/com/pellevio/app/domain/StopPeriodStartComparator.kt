/*
 * Orders JourneyAnalytics stop periods by startMs, earliest start first, for chronological
 * sorting.
 */
package com.pellevio.app.domain

class StopPeriodStartComparator : Comparator<JourneyAnalytics.StopPeriod> {
    override fun compare(a: JourneyAnalytics.StopPeriod, b: JourneyAnalytics.StopPeriod) =
        compareValues(a.startMs, b.startMs)
}
