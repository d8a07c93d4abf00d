package com.belmelor.bearvpnfree.start

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import org.robolectric.RuntimeEnvironment
import com.belmelor.bearvpnfree.App
import com.belmelor.bearvpnfree.service.VpnService
import com.belmelor.bearvpnfree.user_interface.start.StartActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Android's part when the app runs under Robolectric, and no more: lets the main looper and the
 * clock run, opens the activities that the app starts (in one back stack, with results), answers
 * the VPN permission dialog with OK, creates the service that the app starts and hands its binder
 * to the app's connections. Each screen reached is printed (its visible text) and, with [shots],
 * saved as a PNG.
 */
class Host(private val shots: File? = null) {
    val app = RuntimeEnvironment.getApplication() as App
    /**
     * Back stack with the top screen last. Each entry carries the request code its opener waits
     * on, or null.
     */
    val stack = ArrayList<Pair<ActivityController<out Activity>, Int?>>()
    var service: ServiceController<VpnService>? = null
    val outside = ArrayList<Intent>()
    private val component = ComponentName(app, VpnService::class.java)
    private var shown = ""
    private var count = 0

    init {
        // frames follow the clock that run() moves, as on a device (the connect animation never ends)
        ShadowChoreographer.setPaused(true)
        // a bind answers at once, so a later start's connection is not overtaken by it
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        // Robolectric keeps static singletons from test to test; a new process has them fresh
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // With the counters at zero and pause/stop marked as sent, the next activity start
        // dispatches ON_START as in a fresh process.
        mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true).forEach { (name, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(ProcessLifecycleOwner.get(), value)
        }
        // what Android does for the manifest's provider before the app starts
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    /**
     * Throws when the stack is empty.
     */
    val top: Activity get() = stack.last().first.get()

    fun launch(): Host {
        open(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, StartActivity::class.java), null)
        run()
        return this
    }

    /** Lets the app run for [millis] of its clock (a frame at least), doing the host's part as it goes. */
    fun run(millis: Long = 0): Host {
        var left = maxOf(millis, 20) // views wait for a frame: until then the main looper runs nothing else
        do {
            // Steps of at most 100 ms, so the host's part is handled in between. For example, 250
            // runs as 100, 100, 50.
            val step = minOf(left, 100)
            left -= step
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            Thread.sleep(step / 5) // the app's network calls run on their own threads
            // Keeps idling until the host finds nothing more to handle, since each action can
            // queue new work.
            do shadowOf(Looper.getMainLooper()).idle() while (handle())
        } while (left > 0)
        show()
        return this
    }

    /** The process ends: every activity and the service are destroyed. */
    fun close() {
        // Ends the top screen first, as the process does.
        while (stack.isNotEmpty()) end(stack.removeLast().first)
        service?.destroy()
        run()
    }

    /** The user leaves the app with the home button and comes back after [millis]. */
    fun home(millis: Long): Host {
        // Only the top screen pauses and stops while the clock runs on.
        stack.last().first.pause().stop()
        run(millis)
        stack.last().first.start().resume()
        return run()
    }

    fun click(id: Int): Host {
        (dialogView()?.findViewById(id) ?: top.findViewById<View>(id)).performClick()
        return run()
    }

    private fun dialogView(): View? = ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)?.window?.decorView

    /** One step of the host's part; true when something was done. */
    private fun handle(): Boolean {
        // Robolectric lists the app's binds (flags 0: they create nothing) among the started services;
        // only a start carries the profile's extras
        val started = shadowOf(app).nextStartedService
        // Binds and other components' starts are consumed unanswered; true keeps the loop going.
        if (started != null && (started.component != component || started.extras == null)) return true
        if (started != null) {
            // Only one instance exists: a later start goes to the running service, as on Android.
            if (service == null) service = Robolectric.buildService(VpnService::class.java, started).create()
            service!!.withIntent(started).startCommand(0, 1)
            // An intent without an action gets the app's binder, not the system's VPN interface.
            val binder = service!!.get().onBind(Intent(app, VpnService::class.java))
            shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
            // Android connects the app's flag-0 binds once the service runs
            shadowOf(app).boundServiceConnections.filter { it.javaClass.name.startsWith(app.packageName) }
                .forEach { it.onServiceConnected(component, binder) }
            return true
        }
        // After stopSelf the service is destroyed and its binding cleared, so later binds get
        // null.
        if (service != null && shadowOf(service!!.get()).isStoppedBySelf) {
            service!!.destroy()
            service = null
            shadowOf(app).setComponentNameAndServiceForBindService(component, null)
            return true
        }
        val intent = shadowOf(app).nextStartedActivity
        if (intent != null) {
            // The started intent is treated as for-result only when it equals the pending request
            // by filterEquals.
            val forResult = shadowOf(top).peekNextStartedActivityForResult()
                ?.takeIf { it.intent.filterEquals(intent) }?.let { shadowOf(top).nextStartedActivityForResult.requestCode }
            // Intents for other apps are only recorded in outside, never opened.
            if (intent.component?.packageName == app.packageName) open(intent, forResult)
            else {
                outside.add(intent)
                // the only dialog the app waits on is the VPN permission: the user allows it
                if (forResult != null) shadowOf(top).callOnActivityResult(forResult, Activity.RESULT_OK, null)
            }
            return true
        }
        // Any finishing screen counts, not only the top one.
        val finished = stack.indexOfFirst { it.first.get().isFinishing }
        if (finished >= 0) {
            val (controller, requestCode) = stack.removeAt(finished)
            val activity = controller.get()
            if (activity.state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause()
            // The screen below resumes and gets the result only when the finished one was the top.
            if (finished == stack.size && stack.isNotEmpty()) {
                if (requestCode != null) {
                    shadowOf(top).callOnActivityResult(requestCode, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
                }
                stack.last().first.start().resume()
            }
            end(controller)
            return true
        }
        return false
    }

    private fun open(intent: Intent, requestCode: Int?) {
        val existing = stack.indexOfFirst { it.first.get().javaClass.name == intent.component?.className }
        // FLAG_ACTIVITY_CLEAR_TOP on an open class ends the screens above it and delivers the new
        // intent there. Any other intent opens a new instance.
        if (existing >= 0 && intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            while (stack.size > existing + 1) end(stack.removeLast().first)
            stack.last().first.newIntent(intent).resume()
            return
        }
        // as on Android: the old screen pauses, the new one comes up, then the old one stops
        val previous = stack.lastOrNull()?.first?.pause()
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() runs create, start and resume, and makes the screen visible.
        stack.add(Robolectric.buildActivity(cls, intent).setup() to requestCode)
        previous?.stop()
    }

    private val Activity.state get() = (this as LifecycleOwner).lifecycle.currentState

    /** Pauses, stops and destroys an activity, each step only where it is due. */
    private fun end(controller: ActivityController<out Activity>) {
        if (controller.get().state.isAtLeast(Lifecycle.State.RESUMED)) controller.pause()
        if (controller.get().state.isAtLeast(Lifecycle.State.STARTED)) controller.stop()
        controller.destroy()
    }

    /** Prints the top screen's visible text when it changed, and saves it as a PNG. */
    private fun show() {
        if (stack.isEmpty()) return
        // The latest dialog is included only when it belongs to the top screen.
        val views = listOfNotNull(top.window.decorView, dialogView()?.takeIf { ShadowDialog.getLatestDialog().ownerActivity == top })
        val text = views.flatMap { texts(it) }.joinToString(" | ")
        val now = "${top.javaClass.simpleName}: $text"
        // An unchanged screen is neither printed nor saved again.
        if (now == shown) return
        shown = now
        println("screen $now")
        shots ?: return
        shots.mkdirs()
        views.forEachIndexed { i, view ->
            val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // count orders the files across screens, for example "03-VPNActivity-dialog.png".
            File(shots, "%02d-%s%s.png".format(++count, top.javaClass.simpleName, if (i > 0) "-dialog" else ""))
                .outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree's text.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
