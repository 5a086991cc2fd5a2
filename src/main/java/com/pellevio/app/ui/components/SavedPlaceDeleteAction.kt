/*
 * Click action that asks onDeleteSaved to remove a saved place, passing only the place's name.
 */
package com.pellevio.app.ui.components

import com.pellevio.app.data.local.SavedPlaceEntity

internal class SavedPlaceDeleteAction(
    private val `arg$onDeleteSaved`: (String) -> Unit,
    private val `arg$p`: SavedPlaceEntity,
) : Function0<Unit> {
    override fun invoke() {
        `arg$onDeleteSaved`(`arg$p`.name)
    }
}
