package com.velrario.walkiepoc

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velrario.walkiepoc.stubs.RelayServer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HostingTest {
    private val relay = RelayServer().startAndWait()
    private val services = mutableListOf<WalkieService>()
    private val clients = mutableListOf<UdpAudioStreamer>()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        WalkieConfig.audioQuality = AudioQuality.LOW
        WalkieConfig.micBoost = false
        val (launched, service) = launchMain(relay.url)
        controller = launched
        activity = controller.get()
        services.add(service)
    }

    @After
    fun tearDown() {
        clients.forEach { it.stop() }
        services.forEach { it.stopWalkie() }
        relay.stop()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    private fun startHost(name: String, requireApproval: Boolean = false, hostGroup: Int = 0) {
        view<View>(R.id.btnCreateHotspot).performClick()
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.etServerName)!!.setText(name)
        dialog.findViewById<CheckBox>(R.id.cbRequireApproval)!!.isChecked = requireApproval
        dialog.findViewById<Spinner>(R.id.spinnerHostGroup)!!.setSelection(hostGroup)
        dialog.findViewById<View>(R.id.btnStartHost)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun joinClient(name: String, groupId: String = "1", count: AtomicInteger? = null): UdpAudioStreamer {
        WalkieConfig.saveGroupAndUser(app, groupId, name)
        val client = UdpAudioStreamer(app, false, "127.0.0.1", onUserCountChanged = { count?.set(it) })
        assertTrue(client.start())
        clients.add(client)
        return client
    }

    @Test
    fun hostStartsWithRoomCodeFromRelayAndRefusesEmptyName() {
        view<View>(R.id.btnCreateHotspot).performClick()
        val dialog = latestDialog()
        val groups = dialog.findViewById<LinearLayout>(R.id.groupsContainer)!!
        val spinner = dialog.findViewById<Spinner>(R.id.spinnerHostGroup)!!
        assertEquals(4, groups.childCount)
        dialog.findViewById<View>(R.id.btnAddGroup)!!.performClick()
        groups.getChildAt(4).findViewById<EditText>(R.id.etGroupName).setText("Base")
        assertEquals(5, spinner.adapter.count)
        groups.getChildAt(0).findViewById<View>(R.id.btnRemoveGroup).performClick()
        assertEquals(listOf("Auto 2", "Auto 3", "Auto 4", "Base"), (0 until 4).map { spinner.adapter.getItem(it) })

        val name = dialog.findViewById<EditText>(R.id.etServerName)!!
        name.setText("")
        dialog.findViewById<View>(R.id.btnStartHost)!!.performClick()
        assertNotNull(name.error)
        assertFalse(services[0].isRunning)

        name.setText("Central")
        spinner.setSelection(3)
        dialog.findViewById<View>(R.id.btnStartHost)!!.performClick()
        assertTrue(services[0].isRunning && services[0].isHost)
        assertFalse(dialog.isShowing)
        assertTrue(text(R.id.tvStatus).contains("Central"))

        waitFor { view<View>(R.id.roomCodeContainer).visibility == View.VISIBLE }
        assertEquals(WalkieConfig.currentRoomCode, text(R.id.tvRoomCode))
        assertEquals("Grupo: Base", text(R.id.tvGroupInfo))
        waitFor { text(R.id.tvConnectionType).contains("remoto") }

        // The count line keeps the local channel's count and the room's remote count
        val count = AtomicInteger(-1)
        val ana = joinClient("Ana", count = count)
        waitFor { count.get() == 1 }
        val beto = ConnectionManager(app, relay.url, "${WalkieConfig.currentRoomCode}-1", "Beto")
        beto.startAsClient()
        waitFor { text(R.id.tvUsersCount) == "👥 Local: 1 · Remoto: 1" }
        ana.stop()
        waitFor { text(R.id.tvUsersCount) == "👥 Local: 0 · Remoto: 1" }
        beto.stop()

        // Losing the relay shows in the connection type; the host keeps hosting
        relay.stop()
        waitFor { text(R.id.tvConnectionType).contains("Connection lost") }
        assertTrue(text(R.id.tvStatus).contains("Central"))
    }

    @Test
    fun approvalAcceptsAndRejectsClients() {
        startHost("Central", requireApproval = true)
        val count = AtomicInteger(-1)
        joinClient("Ana", count = count)
        waitFor { latestDialog().isShowing }
        assertTrue(latestDialog().findViewById<TextView>(android.R.id.message)!!.text.contains("Ana (127.0.0.1:"))
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { count.get() == 1 && text(R.id.tvUsersCount).contains("1") }

        val intruder = joinClient("Intruso")
        waitFor { latestDialog().isShowing }
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor { !intruder.isRunning.get() }
        assertEquals(1, services[0].audioStreamer!!.getClientCount())
    }

    @Test
    fun discoveryListsRunningHostAndARefusedClientEndsItsSessionAndJoinsAgain() {
        DiscoveryService.broadcastAddress = "127.0.0.1"
        val host = Robolectric.setupService(WalkieService::class.java)
        services.add(host)
        val hostCount = AtomicInteger(-1)
        val asked = CopyOnWriteArrayList<String>()
        val firstAnswer = CopyOnWriteArrayList<(Boolean) -> Unit>()
        host.onUserCountChanged = { hostCount.set(it) }
        host.onClientPendingApproval = { client, accept ->
            asked.add(client.name)
            if (asked.size > 1) accept(true) else firstAnswer.add(accept)
        }
        assertTrue(host.startAsHost("Base", true))

        view<View>(R.id.btnJoinNetwork).performClick()
        pickDialogItem(0)
        val dialog = latestDialog()
        val hosts = dialog.findViewById<LinearLayout>(R.id.hostsContainer)!!
        waitFor { dialog.findViewById<View>(R.id.tvSearching)!!.visibility == View.GONE }
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tvNoHosts)!!.visibility)
        val row = hosts.getChildAt(0) as TextView
        assertEquals("Base (127.0.0.1)", row.text.toString())

        val ip = dialog.findViewById<EditText>(R.id.etHostIp)!!
        dialog.findViewById<View>(R.id.btnConnect)!!.performClick()
        assertNotNull(ip.error)
        row.performClick()
        assertEquals("127.0.0.1", ip.text.toString())
        dialog.findViewById<EditText>(R.id.etClientName)!!.setText("Beto")
        dialog.findViewById<View>(R.id.btnConnect)!!.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(text(R.id.tvStatus).contains("127.0.0.1"))
        assertEquals("Beto", WalkieConfig.getSavedUserName(app))

        // Refused once the join has been made: the session ends and no restart re-joins
        waitFor { firstAnswer.isNotEmpty() }
        firstAnswer[0](false)
        waitFor { !services[0].isRunning && text(R.id.tvStatus) == "⚪ Desconectado" }
        assertEquals("", text(R.id.tvUsersCount))
        assertFalse(app.getSharedPreferences("walkie_service_prefs", 0).getBoolean("service_should_run", true))

        view<View>(R.id.btnJoinNetwork).performClick()
        pickDialogItem(0)
        latestDialog().findViewById<EditText>(R.id.etHostIp)!!.setText("127.0.0.1")
        latestDialog().findViewById<View>(R.id.btnConnect)!!.performClick()
        waitFor { hostCount.get() == 1 && text(R.id.tvUsersCount) == "👥 1 usuarios" }
        assertEquals(listOf("Beto", "Beto"), asked)
        assertTrue(services[0].isRunning && !services[0].isHost)

        // After the notification's "Detener", the screen shows no connection once back in front
        services[0].onStartCommand(Intent(app, WalkieService::class.java).setAction(WalkieService.ACTION_STOP), 0, 1)
        controller.pause().resume()
        assertEquals("⚪ Desconectado", text(R.id.tvStatus))
    }

    @Test
    fun pttPressPlaysAtTheOtherSideAndReleaseStops() {
        touch(view(R.id.btnPTT), MotionEvent.ACTION_DOWN)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Sin conexión"))
        touch(view(R.id.btnPTT), MotionEvent.ACTION_UP)

        startHost("Central")
        val count = AtomicInteger(-1)
        val client = joinClient("Ana", count = count)
        waitFor { count.get() == 1 }
        val playback = Playback()
        feedMicrophone(1234)
        touch(view(R.id.btnPTT), MotionEvent.ACTION_DOWN)
        assertTrue(text(R.id.tvSpeaking).contains("Transmitiendo"))
        waitFor { 1234 in playback.samples }
        touch(view(R.id.btnPTT), MotionEvent.ACTION_UP)
        assertEquals("", text(R.id.tvSpeaking))
        Thread.sleep(300)
        val played = playback.samples.size
        Thread.sleep(300)
        assertEquals(played, playback.samples.size)
        assertTrue(client.isRunning.get())
    }

    @Test
    fun manageGroupsShowsCountsAndKickRemovesClient() {
        view<View>(R.id.btnManageGroups).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Solo el host"))

        startHost("Central", hostGroup = 1)
        val count = AtomicInteger(-1)
        val ana = joinClient("Ana", "2", count)
        waitFor { count.get() == 1 }
        joinClient("Beto", "3", count)
        // The host sends the count after it has handed the client to the screen
        waitFor { count.get() == 2 }
        shadowOf(Looper.getMainLooper()).idle()

        view<View>(R.id.btnManageGroups).performClick()
        val container = latestDialog().findViewById<View>(R.id.tvClientName)!!.parent.parent as LinearLayout
        assertEquals("Auto 1 (0)\n📍Auto 2 (1)\nAuto 3 (1)\nAuto 4 (0)", (container.getChildAt(0) as TextView).text.toString())
        assertEquals(3, container.childCount)
        val anaRow = (1..2).map { container.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvClientName).text == "Ana" }
        anaRow.findViewById<View>(R.id.btnKick).performClick()
        assertEquals(2, container.childCount)
        waitFor { !ana.isRunning.get() && services[0].audioStreamer?.getClientCount() == 1 }
    }

    @Test
    fun shareSendsTheRoomCode() {
        startHost("Central")
        waitFor { view<View>(R.id.roomCodeContainer).visibility == View.VISIBLE }
        view<View>(R.id.btnShareRoom).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(text(R.id.tvRoomCode)))
    }
}
