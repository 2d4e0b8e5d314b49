package com.velrario.walkiepoc

import android.content.Context
import android.net.ConnectivityManager
import com.velrario.walkiepoc.stubs.RelayServer
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConnectionRulesTest {

    @Test
    fun bestModeIsLocalWithLocalPeersOfOtherGroupsElseRemoteAndDisconnectedWhenLinksAreGone() {
        val relay = RelayServer().startAndWait()
        WalkieConfig.currentRoomCode = "R"
        val host = ConnectionManager(app, relay.url, "R-1", "Central")
        val remotePeer = ConnectionManager(app, relay.url, "R-2", "Ana")
        val sameGroup = UdpAudioStreamer(app, false, "127.0.0.1")
        val client = UdpAudioStreamer(app, false, "127.0.0.1")
        try {
            host.startAsLocalHost("Central")
            remotePeer.startAsClient()
            // The network coming back while the relay link still opens replaces that link
            remotePeer.registerNetworkCallback()
            val connectivity = app.getSystemService(ConnectivityManager::class.java)
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
            waitFor { host.getRemotePeers() == 1 }
            host.startTransmitting()
            host.stopTransmitting()
            assertEquals(ConnectionMode.REMOTE_DATA, host.getCurrentMode())

            // A client of the host's own group is not counted; one of another group is
            WalkieConfig.saveGroupAndUser(app, "1", "Carla")
            sameGroup.start()
            waitFor { host.getLocalStreamer()!!.getClientCount() == 1 }
            WalkieConfig.saveGroupAndUser(app, "2", "Beto")
            client.start()
            waitFor { host.getLocalStreamer()!!.getClientCount() == 2 }
            assertEquals(1, host.getLocalPeers())
            // The own-group client leaving keeps the other group's client counted, and local first
            sameGroup.stop()
            waitFor { host.getLocalStreamer()!!.getClientCount() == 1 }
            assertEquals(1, host.getLocalPeers())
            host.startTransmitting()
            host.stopTransmitting()
            assertEquals(ConnectionMode.LOCAL_WIFI, host.getCurrentMode())
        } finally {
            sameGroup.stop()
            client.stop()
            host.stop()
            WalkieConfig.currentRoomCode = ""
        }
        // Only the peer's latest relay link is left open
        waitFor { relay.connections.size == 1 }

        val modes = CopyOnWriteArrayList<ConnectionMode>()
        val lost = CopyOnWriteArrayList<String>()
        remotePeer.onModeChanged = { modes.add(it) }
        remotePeer.onDisconnected = { lost.add(it) }
        relay.stop()
        waitFor { lost.isNotEmpty() }
        assertEquals(ConnectionMode.DISCONNECTED, modes.last())
        assertEquals("Connection lost", lost.single())
    }

    @Test
    fun roomGroupIdsAndConfigFallback() {
        WalkieConfig.currentRoomCode = ""
        assertEquals("3", WalkieConfig.buildRemoteGroupId("3"))
        assertEquals("AB12-3", WalkieConfig.extractLocalGroupId("AB12-3"))
        WalkieConfig.saveRoomCode(app, "AB12")
        assertEquals("AB12-3", WalkieConfig.buildRemoteGroupId("3"))
        assertEquals("3", WalkieConfig.extractLocalGroupId("AB12-3"))
        assertEquals("XY99-3", WalkieConfig.extractLocalGroupId("XY99-3"))
        WalkieConfig.currentRoomCode = ""

        val prefs = app.getSharedPreferences("walkie_config", Context.MODE_PRIVATE)
        prefs.edit().putString("aws_websocket_url", "").commit()
        WalkieConfig.loadConfig(app)
        assertEquals("wss://ptt-relay.example", WalkieConfig.AWS_WEBSOCKET_URL)
        prefs.edit().putString("aws_websocket_url", "ws://127.0.0.1:9").commit()
        WalkieConfig.loadConfig(app)
        assertEquals("ws://127.0.0.1:9", WalkieConfig.AWS_WEBSOCKET_URL)
    }
}
