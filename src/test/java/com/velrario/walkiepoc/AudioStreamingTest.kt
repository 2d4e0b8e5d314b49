package com.velrario.walkiepoc

import com.velrario.walkiepoc.stubs.RelayServer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioStreamingTest {
    private val service = Robolectric.setupService(WalkieService::class.java)
    private val hostCount = AtomicInteger(-1)
    private val hostReceiving = CopyOnWriteArrayList<Boolean>()

    init {
        WalkieConfig.audioQuality = AudioQuality.LOW
        WalkieConfig.micBoost = false
        service.onUserCountChanged = { hostCount.set(it) }
        service.onReceivingAudio = { hostReceiving.add(it) }
    }

    @After
    fun tearDown() = service.stopWalkie()

    @Test
    fun localHostAndClientJoinCountAndTalkBothWays() {
        assertTrue(service.startAsHost("Base", false))
        val clientCount = AtomicInteger(-1)
        val clientReceiving = CopyOnWriteArrayList<Boolean>()
        val client = UdpAudioStreamer(app, false, "127.0.0.1",
            onUserCountChanged = { clientCount.set(it) }, onReceivingAudio = { clientReceiving.add(it) })
        assertTrue(client.start())
        waitFor { hostCount.get() == 1 && clientCount.get() == 1 }

        val playback = Playback()
        feedMicrophone(1000)
        client.startTransmitting()
        waitFor { 1000 in playback.samples && hostReceiving.firstOrNull() == true }
        client.stopTransmitting()
        waitFor { hostReceiving.lastOrNull() == false }

        feedMicrophone(2000)
        service.startTransmitting()
        waitFor { 2000 in playback.samples && clientReceiving.firstOrNull() == true }
        service.stopTransmitting()

        client.stop()
        waitFor { hostCount.get() == 0 }
    }

    @Test
    fun refusedClientStaysOut() {
        val asked = CopyOnWriteArrayList<ClientInfo>()
        service.onClientPendingApproval = { client, callback ->
            asked.add(client)
            callback(false)
        }
        WalkieConfig.saveGroupAndUser(app, "3", "Auto")
        assertTrue(service.startAsHost("Base", true))
        val client = UdpAudioStreamer(app, false, "127.0.0.1")
        client.setClientName("Intruso")
        assertTrue(client.start())
        waitFor { !client.isRunning.get() }
        assertEquals("Intruso", asked.single().name)
        assertEquals("3", asked.single().groupId)
        assertEquals(0, service.audioStreamer!!.getClientCount())
        assertEquals(-1, hostCount.get())
    }

    @Test
    fun remoteUsersInOtherGroupsCountAndHearEachOther() {
        val relay = RelayServer().startAndWait()
        try {
            val ana = ConnectionManager(app, relay.url, "R1-1", "Ana")
            val beto = ConnectionManager(app, relay.url, "R1-2", "Beto")
            val heard = CopyOnWriteArrayList<String>()
            val peers = AtomicInteger(-1)
            beto.onAudioReceived = { groupId, name, mode -> heard.add("$groupId $name $mode") }
            beto.onPeersChanged = { _, remote -> peers.set(remote) }
            assertTrue(ana.startAsClient())
            assertTrue(beto.startAsClient())
            waitFor { peers.get() == 1 && ana.getRemotePeers() == 1 }

            feedMicrophone(1500)
            ana.startTransmitting()
            waitFor { heard.isNotEmpty() }
            ana.stopTransmitting()
            assertEquals("R1-1 Ana REMOTE_DATA", heard.first())
            assertEquals(ConnectionMode.REMOTE_DATA, ana.getCurrentMode())

            ana.stop()
            waitFor { peers.get() == 0 }
            assertFalse(ana.isConnected())
            beto.stop()
        } finally {
            relay.stop()
        }
    }
}
