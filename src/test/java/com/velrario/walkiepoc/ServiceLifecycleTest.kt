/*
 * Checks how WalkieService starts, stops and is restored, reading its preferences along with the
 * broadcasts and service starts that Robolectric records. An explicit stop clears the saved run
 * flag and sends no restart. stopWalkie, by contrast, leaves enough saved for the boot receiver to
 * start the service again as the same host. The last test checks that busy UDP ports make the
 * discovery host and the service host fail to start, without leaving a discovery host answering.
 */
package com.velrario.walkiepoc

import android.content.Context
import android.content.Intent
import java.net.DatagramSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ServiceLifecycleTest {
    private val prefs = app.getSharedPreferences("walkie_service_prefs", Context.MODE_PRIVATE)
    private val shadowApp = shadowOf(RuntimeEnvironment.getApplication())

    @Test
    fun notificationStopEndsTheSessionWithoutRestart() {
        val controller = Robolectric.buildService(WalkieService::class.java).create()
        val service = controller.get()
        assertTrue(service.startAsHost("Base", false))
        assertTrue(prefs.getBoolean("service_should_run", false))

        controller.withIntent(Intent(app, WalkieService::class.java).setAction(WalkieService.ACTION_STOP)).startCommand(0, 1)
        assertFalse(service.isRunning)
        assertFalse(prefs.getBoolean("service_should_run", true))
        controller.destroy()
        assertTrue(shadowApp.broadcastIntents.none { it.action == WalkieService.ACTION_RESTART })
    }

    @Test
    fun bootRestoresSavedHostAndIgnoresNothingSaved() {
        prefs.edit().clear().commit()
        WalkieRestartReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(shadowApp.nextStartedService)

        val first = Robolectric.setupService(WalkieService::class.java)
        assertTrue(first.startAsHost("Base", false))
        first.stopWalkie()

        WalkieRestartReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        val restart = shadowApp.nextStartedService
        assertEquals(WalkieRestartReceiver.ACTION_RESTART_SERVICE, restart.action)
        // The restart intent goes to startCommand, which brings back the host named Base.
        val restored = Robolectric.buildService(WalkieService::class.java, restart).create().startCommand(0, 1).get()
        assertTrue(restored.isRunning && restored.isHost)
        assertEquals("Base", restored.serverName)
        restored.stopWalkie()
    }

    @Test
    fun busyPortsNeitherBlockALaterDiscoveryHostNorLeaveOneAnswering() {
        // Loopback broadcasts let discoverHostNames find a host running in this same process.
        DiscoveryService.broadcastAddress = "127.0.0.1"
        val discovery = DiscoveryService()
        // Holding port 8889 makes the first host start fail, and the failure is logged. Once the
        // socket is closed, a second start listens.
        DatagramSocket(8889).use {
            discovery.startAsHost("Base")
            waitFor { logged("Failed to start host discovery") == 1 }
        }
        discovery.startAsHost("Base")
        waitFor { logged("Host discovery listening") == 1 }
        assertEquals(listOf("Base"), discoverHostNames())
        discovery.stop()

        // A host whose audio port is busy does not start and leaves no discovery answering
        val service = Robolectric.setupService(WalkieService::class.java)
        DatagramSocket(UdpAudioStreamer.AUDIO_PORT).use { assertFalse(service.startAsHost("Base", false)) }
        // Log counts add up over the whole test. A second listening line therefore means the
        // service did start discovery before it gave up, and the empty search below shows that it
        // stopped discovery again.
        waitFor { logged("Host discovery listening") == 2 }
        assertEquals(emptyList<String>(), discoverHostNames())
    }

    private fun logged(prefix: String) = ShadowLog.getLogsForTag("DiscoveryService").count { it.msg.startsWith(prefix) }

    private fun discoverHostNames(): List<String> {
        val names = CopyOnWriteArrayList<String>()
        val done = AtomicBoolean()
        // Each answering host's name is collected, and the second callback marks the search done.
        DiscoveryService().discoverHosts(500, { _, name -> names.add(name) }, { done.set(true) })
        waitFor { done.get() }
        return names
    }
}
