/*
 * The start command: launches MainActivity under Robolectric (the app's host here) and drives it
 * like a user by the actions in the system property "actions", separated by ';':
 *   tap:TEXT            taps the node showing TEXT (or with that content description; else one whose text contains it)
 *   await:TEXT          waits (up to 30 s of real time) until a node's text contains TEXT, for work the app does off screen
 *   type:LABEL=VALUE    types VALUE into the text field labelled, showing or described as LABEL (type:VALUE: the first field)
 *   fix:LAT,LNG[,KMH]   feeds a GPS fix to the LocationManager
 *   wait:MS             lets MS milliseconds of app time pass (the app's clock, which stamps fixes, moves on too)
 *   share:TEXT          shares TEXT into the running app from another app (ACTION_SEND text/plain)
 *   clip:TEXT           puts TEXT on the clipboard and leaves and returns to the app, as after copying a link elsewhere
 *   back                presses back
 *   shot:FILE           saves a PNG of the screen
 *   texts               prints the visible texts (they are printed after every step anyway)
 * After every step it prints each activity the app started (action, type, extras) and copies a shared file
 * (EXTRA_STREAM, read through the app's FileProvider) into target/, so a PDF the app shared can be opened.
 * mvn -B test -Dtest=Start -Dactions="tap:I understand, get started;tap:Journeys;shot:target/home.png"
 */
package com.pellevio.app

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.SystemClock
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.pellevio.app.service.TripTrackingService
import com.pellevio.app.ui.MainActivity
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSystem
import org.robolectric.shadows.ShadowViewRootImpl
import java.io.File
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = ["com.pellevio.app"])   // the app's System.currentTimeMillis() follows SystemClock, which wait: moves
class Start {
    @get:Rule(order = 0) val today = object : ExternalResource() {
        override fun before() { SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli()) }
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<PelleVioApp>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        rule.waitForIdle()
        printTexts("launch")
        System.getProperty("actions").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { action ->
            perform(action)
            rule.waitForIdle()
            hostServices()
            startedActivities()
            printTexts(action)
        }
    }

    private fun perform(action: String) {
        val verb = action.substringBefore(':')
        val arg = action.substringAfter(':', "")
        when (verb) {
            "tap" -> {
                val exact = rule.onAllNodes(hasText(arg) or hasContentDescription(arg), useUnmergedTree = true)
                val node = (if (exact.fetchSemanticsNodes().isEmpty()) rule.onAllNodes(hasText(arg, substring = true), useUnmergedTree = true) else exact)[0]
                runCatching { node.performScrollTo() }
                node.performClick()
            }
            "type" -> {
                val (label, value) = if ('=' in arg) arg.substringBefore('=') to arg.substringAfter('=') else null to arg
                val matcher = if (label == null) hasSetTextAction()
                    else hasSetTextAction() and (hasText(label, substring = true) or hasContentDescription(label, substring = true))
                rule.onAllNodes(matcher)[0].performTextInput(value)
            }
            "fix" -> {
                val p = arg.split(',').map { it.trim().toDouble() }
                val lm = rule.activity.getSystemService(LocationManager::class.java)
                shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = p[0]; longitude = p[1]; accuracy = 8f
                    if (p.size > 2) speed = (p[2] / 3.6).toFloat()
                    time = ShadowSystem.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                })
            }
            "await" -> rule.waitUntil(30_000) { rule.onAllNodes(hasText(arg, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            "wait" -> { rule.mainClock.advanceTimeBy(arg.toLong()); org.robolectric.shadows.ShadowLooper.idleMainLooper(arg.toLong(), java.util.concurrent.TimeUnit.MILLISECONDS) }
            "share" -> rule.runOnUiThread {
                val launch = rule.activity.intent
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rule.activity,
                    Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, arg))
                rule.activity.intent = launch   // ActivityScenario knows its activity by the launch intent, and closes it at the end
            }
            "clip" -> {
                rule.activity.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("link", arg))
                val root = Shadow.extract<ShadowViewRootImpl>(rule.activity.window.decorView.parent)
                listOf(false, true).forEach { focused -> rule.runOnUiThread { root.callWindowFocusChanged(focused) }; rule.waitForIdle() }
            }
            "back" -> rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            "shot" -> {
                val view = rule.activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                rule.runOnUiThread { view.draw(Canvas(bitmap)) }
                File(arg).apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("saved $arg")
            }
            "texts" -> Unit
            else -> error("unknown action: $action")
        }
    }

    /** Starts the services the app asked for, as Android would. */
    private fun hostServices() {
        val app = ApplicationProvider.getApplicationContext<PelleVioApp>()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className == TripTrackingService::class.java.name) {
                Robolectric.buildService(TripTrackingService::class.java, intent).create().startCommand(0, 1)
                println("started TripTrackingService")
            }
        }
        Thread.sleep(200)
        rule.waitForIdle()
    }

    /** Prints the activities the app started, as Android would have shown them, and keeps what they share. */
    private fun startedActivities() {
        val app = ApplicationProvider.getApplicationContext<PelleVioApp>()
        fun show(intent: Intent, prefix: String) {
            val extras = intent.extras?.let { b -> b.keySet().associateWith { @Suppress("DEPRECATION") b.get(it) } }
            println("${prefix}started ${intent.action} type=${intent.type} extras=$extras")
            intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)?.let { show(it, "$prefix  ") }
            intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)?.let { uri ->
                val out = File("target", uri.lastPathSegment ?: "shared")
                app.contentResolver.openInputStream(uri)!!.use { input -> out.outputStream().use { input.copyTo(it) } }
                println("${prefix}saved ${out.path}")
            }
        }
        while (true) show(shadowOf(app).nextStartedActivity ?: break, "")
    }

    private fun printTexts(step: String) {
        val texts = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "[${it.text}]" }
            node.children.forEach(::walk)
        }
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
        println("== $step\n" + texts.joinToString(" | "))
    }
}
