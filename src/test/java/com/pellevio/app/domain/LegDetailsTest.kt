/*
 * Checks LegDetails' JSON round trip and its readers. Blank values are dropped while kept values
 * keep their spaces, a map of only blanks gives null, and unreadable JSON gives an empty map.
 * Among the modes tried, only METRO reads the operator as its line, and a car summary joins fuel
 * type and vehicle number.
 */
package com.pellevio.app.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LegDetailsTest {
    @Test
    fun detailsRoundTripWithoutBlanksAndGiveLineAndSummary() {
        val json = LegDetails.toJson(mapOf("operator" to " Blue Line ", "coach" to " "))!!
        assertEquals(mapOf("operator" to " Blue Line "), LegDetails.fromJson(json))
        assertNull(LegDetails.toJson(mapOf("coach" to "")))
        assertEquals(emptyMap<String, String>(), LegDetails.fromJson("{not json"))
        // lineOf is expected to trim the operator, although the stored value keeps its spaces.
        assertEquals("Blue Line", LegDetails.lineOf("METRO", json))
        assertNull(LegDetails.lineOf("TRAIN", json))
        assertNull(LegDetails.lineOf("CAR", json))
        val car = LegDetails.toJson(mapOf("vehicleNumber" to "KA01AB1234", "fuelType" to "Petrol"))
        assertEquals("Petrol · Vehicle number KA01AB1234", LegDetails.summaryOf("CAR", car))
    }
}
