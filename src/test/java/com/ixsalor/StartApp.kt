package com.ixsalor

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import stubs.StubServer
import java.io.File

/**
 * The README's start command runs this (it is not one of the tests): with the stand-ins up, the
 * app starts as Android starts it, the Application and then the launcher activity, and the first
 * screen is written to target/first-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        StubServer.start()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        val activity = Robolectric.buildActivity(screen, launch).setup().get()

        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/first-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${app.javaClass.simpleName} started ${screen.simpleName}; its screen is in ${png.absolutePath}")
    }
}
