package ai.peltaria.example

import ai.peltaria.stubs.BackendServer
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.core.view.children
import androidx.core.view.drawToBitmap
import androidx.startup.InitializationProvider
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Runs [ExampleActivity] under Robolectric against the backend stand-in: clicks each of its buttons, saves a PNG
 * of each SDK screen it opens (into the folder the system property `example.screenshots` names) and prints the
 * events the backend received. Started by [main]; not a test that `mvn test` runs.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w360dp-h720dp-xhdpi")
class ExampleLauncher {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * With the property unset, screenshots go to "screenshots" under the working directory; mkdirs
     * lets the first save succeed.
     */
    private val outDir = File(System.getProperty("example.screenshots") ?: "screenshots").apply { mkdirs() }

    @Test
    fun run() {
        val backend = BackendServer()
        val intent = Intent(app, ExampleActivity::class.java).putExtra(ExampleActivity.EXTRA_BASE_URL, backend.baseUrl)
        // Robolectric installs no content provider of the manifest; the system would start this one (lifecycle-process's
        // initializer, which moves ProcessLifecycleOwner) before the app.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "ai.peltaria.example.androidx-startup")
        val host = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
        settle()
        save("example", host.window.decorView)
        // This expects the column to be the content view's first child; filterIsInstance drops the
        // title TextView.
        val buttons = (host.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).children.filterIsInstance<Button>()
        // toList takes the buttons once, before any click changes the view tree.
        for (button in buttons.toList()) {
            // Dialogs already shown are remembered so the one this click opens can be told apart.
            val before = ShadowDialog.getShownDialogs().toSet()
            button.performClick()
            settle()
            // A started activity means the button opened a screen; with none, a new dialog is
            // expected instead.
            val started = shadowOf(app).nextStartedActivity
            // Each screen is closed as a user would: with the system back.
            if (started != null) {
                // asSubclass throws if the started class is not a ComponentActivity.
                val type = Class.forName(started.component!!.className).asSubclass(ComponentActivity::class.java)
                val screen = Robolectric.buildActivity(type, started).setup()
                settle()
                save(button.text.toString(), screen.get().window.decorView)
                // On a device, back calls finish() of an activity with no back handling of its own; Robolectric's back
                // only marks it finished, so that call is made here.
                val activity = screen.get()
                if (activity.onBackPressedDispatcher.hasEnabledCallbacks()) back(activity) else activity.finish()
                screen.pause().stop().destroy()
            } else {
                // The newest dialog that is new and still showing is taken; finding none fails the
                // run, naming the button.
                val dialog = ShadowDialog.getShownDialogs().lastOrNull { it !in before && it.isShowing }
                    ?: error("${button.text} opened no screen")
                save(button.text.toString(), dialog.window!!.decorView)
                back(dialog as OnBackPressedDispatcherOwner)
            }
            settle()
        }

        println("Events the backend stand-in received (${backend.baseUrl}/v1/events):")
        // Starting at -1 makes the loop run at least once; it ends after 1.5 s pass with no new
        // request.
        var count = -1
        while (count != backend.requests.size) { count = backend.requests.size; Thread.sleep(1500) }
        // Only event posts are printed; other requests to the backend are skipped.
        backend.requests.filter { it.path == "/v1/events" }.forEach { request ->
            val events = JSONObject(request.body).getJSONArray("events")
            // optJSONObject prints null for an event without properties.
            for (i in 0 until events.length()) events.getJSONObject(i).let { println("  ${it.getString("event")} ${it.optJSONObject("properties")}") }
        }
        backend.stop()
    }

    private fun back(owner: OnBackPressedDispatcherOwner) {
        owner.onBackPressedDispatcher.onBackPressed()
        settle()
    }

    /** Lets the main looper's clock and some real time (coroutine delays) pass. */
    private fun settle() = repeat(4) {
        Thread.sleep(100)
        // Four rounds give 400 ms of real time and 2 s of looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun save(name: String, view: View) {
        // Names are lowercased, so "Message" saves as message.png; two buttons with the same label
        // overwrite one file.
        val file = File(outDir, "${name.lowercase()}.png")
        file.outputStream().use { view.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // The exit code is 0 only when the run passed, else 1.
            val result = JUnitCore.runClasses(ExampleLauncher::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            // Robolectric's main thread outlives the run and would hold exec:java's JVM open.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
