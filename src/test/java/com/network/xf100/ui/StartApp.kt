package com.network.xf100.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README): signs in with code 1001, opens the member centre by its launcher
 * intent twice against the stub, and saves the second screen as target/user_activity.png. Not one
 * of the tests; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val activity = openFetched("1001")
        // Runs the main looper once more so that any posted work finishes before the screen is
        // drawn.
        waitFor { true }
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/user_activity.png").absoluteFile
        // Quality 100 is ignored for PNG, which is always lossless.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved: " + png)
    }
}
