/*
 * Sorts plans from the highest version to the lowest by passing b before a to compareValues.
 */
package com.pellevio.app.ui.screens

import com.pellevio.app.domain.JourneyPlan

class JourneyPlanVersionDescending : Comparator<JourneyPlan> {
    override fun compare(a: JourneyPlan, b: JourneyPlan): Int {
        return compareValues(b.version, a.version)
    }
}
