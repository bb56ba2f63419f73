/*
 * Holds helpers shared by the Robolectric tests. StubServer runs the Python stub API once per JVM.
 * waitFor runs the main looper until background results have been posted. signIn and launch store
 * a login and open the launcher screen, and openFetched uses both to fetch a user and then show
 * it. views does a pre-order walk of a view tree, and texts, textView and screenTexts are built on
 * that walk.
 */
package com.network.xf100.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.io.IOException
import java.net.Socket
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the stub API server of stubs/ once for the test JVM, on the port that api_url names.
 */
object StubServer {
    private var process: Process? = null

    fun start() {
        // Later calls return at once, so every test can call this.
        if (process != null) return
        File("target").mkdirs()
        // Output goes to target/stub.log. The process is killed by the shutdown hook when the JVM
        // exits.
        val started = ProcessBuilder("python3", "stubs/api_server.py")
            .redirectErrorStream(true).redirectOutput(File("target/stub.log")).start()
        process = started
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        // Tries to connect up to 100 times, 100 ms apart, which waits about 10 s for the port to
        // open.
        repeat(100) {
            try {
                Socket("127.0.0.1", 8900).close()
                return
            } catch (e: IOException) {
                Thread.sleep(100)
            }
        }
        fail("the stub API server did not start; see target/stub.log")
    }
}

/** Runs the main looper until [done] holds, as the app's background tasks post their results. */
fun waitFor(done: () -> Boolean) {
    // The deadline is 15 s. Each pass runs all the posted main-thread work before it checks done,
    // then sleeps 20 ms.
    val until = System.currentTimeMillis() + 15000
    while (System.currentTimeMillis() < until) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

/** Signs in the way the sign-in outside these files does: the device's code and a token. */
fun signIn(code: String) {
    CommUrlApi.setLocalKV(RuntimeEnvironment.getApplication(), "code", code)
    // isLogin only checks that the token is not empty, so any value works. The code is what
    // InfoTask sends.
    CommUrlApi.setLocalKV(RuntimeEnvironment.getApplication(), "user_token", "token-" + code)
}

/** Opens the screen that the launcher intent names, as the launcher does. */
fun launch(): UserActivity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // asSubclass throws ClassCastException if the launcher screen is not a UserActivity.
    val screen = Class.forName(intent.component!!.className).asSubclass(UserActivity::class.java)
    // setup() takes the activity through create, start, resume and visible.
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** Signs in, opens once so that InfoTask fetches the user, and opens again to show it. */
fun openFetched(code: String): UserActivity {
    StubServer.start()
    signIn(code)
    launch()
    // The first screen shows the old values, and the user is fetched only in the background. This
    // loop waits until user_nick is stored, so the second launch can read it.
    waitFor { CommUrlApi.getLocalKV(RuntimeEnvironment.getApplication(), "user_nick") != "" }
    return launch()
}

/**
 * Pre-order walk: each parent comes before its children, so index 0 is always the root.
 */
fun views(view: View): List<View> =
    if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) }
    else listOf(view)

fun texts(view: View): List<String> = views(view).filterIsInstance<TextView>().map { it.text.toString() }

fun textView(view: View, text: String): TextView =
    views(view).filterIsInstance<TextView>().first { it.text.toString() == text }

fun screenTexts(activity: Activity) = texts(activity.window.decorView)
