/*
 * The Application named in the manifest: it builds the app's object graph once, at start.
 */
package com.pellevio.app

import android.app.Application
import com.pellevio.app.di.AppGraph

class PelleVioApp : Application() {
    lateinit var graph: AppGraph
        private set

    override fun onCreate() {
        super.onCreate()
        graph = AppGraph(this)
    }
}
