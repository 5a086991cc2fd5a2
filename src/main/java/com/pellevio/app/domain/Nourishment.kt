/*
 * What a traveller can log having had on the way.
 */
package com.pellevio.app.domain

/** Drinks and snacks logged from the wellbeing card. */
enum class Nourishment { WATER, TEA_COFFEE, SNACK }
