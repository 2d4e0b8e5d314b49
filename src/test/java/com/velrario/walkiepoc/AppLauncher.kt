package com.velrario.walkiepoc

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velrario.walkiepoc.stubs.RelayServer
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (README): launches MainActivity under Robolectric with the relay stand-in
 * running and the app pointed at it, then prints the main screen's texts.
 */
object AppLauncher {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        val result = JUnitCore.runClasses(AppStart::class.java)
        result.failures.forEach { println(it.trace) }
        // Robolectric's main thread never ends by itself.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val relay = RelayServer().startAndWait()
        val (controller, service) = launchMain(relay.url)
        println("WalkiePOC started, relay at ${relay.url}")
        printTexts(controller.get().window.decorView)
        controller.destroy()
        service.stopWalkie()
        relay.stop()
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.isShown) println("  ${view.resources.getResourceEntryName(view.id)}: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
