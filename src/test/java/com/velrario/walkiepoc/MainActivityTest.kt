/*
 * Launches MainActivity against the in-memory relay through launchMain, then checks the first
 * screen and the relay test button. JUnit makes a new instance for each test method, so each test
 * starts its own relay. tearDown stops that relay and the service that launchMain started.
 */
package com.velrario.walkiepoc

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velrario.walkiepoc.stubs.RelayServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val relay = RelayServer().startAndWait()
    private var service: WalkieService? = null

    @After
    fun tearDown() {
        service?.stopWalkie()
        relay.stop()
    }

    @Test
    fun appStartsOnMainScreenWithServiceBound() {
        val (controller, walkie) = launchMain(relay.url)
        service = walkie
        val activity = controller.get()
        assertEquals("v1.0", activity.findViewById<TextView>(R.id.tvBuildVersion).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.tvStatus).text.contains("Desconectado"))
        // A recorded binding shows that the activity bound the service, and the non-null callback
        // shows that it registered for user counts on it.
        assertTrue(shadowOf(activity.application).boundServiceConnections.isNotEmpty())
        assertNotNull(walkie.onUserCountChanged)
    }

    @Test
    fun testAwsShowsRelayReplyAndDeadUrlShowsErrorDialog() {
        val (controller, walkie) = launchMain(relay.url)
        service = walkie
        val activity = controller.get()
        activity.findViewById<TextView>(R.id.btnTestAws).performClick()
        // In the relay, only sendPeerCounts sends a peers reply, after a join. The count is 0
        // because no member of another group shares the room.
        waitFor { ShadowToast.showedToast("✅ Respuesta: {\"type\":\"peers\",\"count\":0}") }

        WalkieConfig.AWS_WEBSOCKET_URL = "ws://127.0.0.1:1"
        activity.findViewById<TextView>(R.id.btnTestAws).performClick()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertTrue(message.text.contains("ws://127.0.0.1:1"))
    }
}
