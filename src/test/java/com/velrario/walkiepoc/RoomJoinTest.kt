/*
 * Joins a room by code through the main screen's dialogs, against the in-memory relay. setUp makes
 * the room through RoomApiClient and waits for its code before it launches the activity and
 * service. A second client, a ConnectionManager named Ana, then trades audio with the app through
 * the relay.
 */
package com.velrario.walkiepoc

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velrario.walkiepoc.stubs.RelayServer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class RoomJoinTest {
    private val relay = RelayServer().startAndWait()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var service: WalkieService
    private lateinit var roomCode: String

    @Before
    fun setUp() {
        WalkieConfig.audioQuality = AudioQuality.LOW
        val code = AtomicReference<String>()
        // The callback runs asynchronously, so the code goes into an AtomicReference and waitFor
        // pumps the looper until it arrives. The relay builds the code from six characters of its
        // own alphabet.
        RoomApiClient(relay.url).createRoom("Central", listOf("Norte", "Sur")) { _, created, _ -> code.set(created) }
        waitFor { code.get() != null }
        roomCode = code.get()
        val (launched, walkie) = launchMain(relay.url)
        controller = launched
        activity = controller.get()
        service = walkie
    }

    @After
    fun tearDown() {
        service.stopWalkie()
        relay.stop()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Opens the room-code dialog, types [code] and asks the relay. */
    private fun askForRoom(code: String, name: String = "Beto") {
        activity.findViewById<View>(R.id.btnJoinNetwork).performClick()
        pickDialogItem(1)
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.etRoomCode)!!.setText(code)
        dialog.findViewById<EditText>(R.id.etClientName)!!.setText(name)
        dialog.findViewById<View>(R.id.btnJoinRoom)!!.performClick()
    }

    @Test
    fun emptyAndUnknownCodesAreRefused() {
        // An empty code is refused at once, with no wait, and the progress bar stays hidden.
        askForRoom("")
        val dialog = latestDialog()
        assertEquals("Ingresa el código de sala", dialog.findViewById<TextView>(R.id.tvStatus)!!.text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.progressBar)!!.visibility)

        // A four-character code can never match the relay's six-character codes, so the relay
        // answers with its not-found error and the dialog stays open for another try.
        dialog.findViewById<EditText>(R.id.etRoomCode)!!.setText("ZZZZ")
        dialog.findViewById<View>(R.id.btnJoinRoom)!!.performClick()
        waitFor { dialog.findViewById<TextView>(R.id.tvStatus)!!.text.contains("Sala no encontrada") }
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.progressBar)!!.visibility)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun joinByCodeConnectsInChosenGroupAndTalksWithOtherGroup() {
        // The relay keys rooms by the uppercase code, so joining with the lowercase form works
        // only if the app uppercases it.
        askForRoom(roomCode.lowercase())
        waitFor { latestDialog().listView?.adapter?.count == 2 }
        pickDialogItem(1)
        assertEquals(roomCode, text(R.id.tvRoomCode))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.roomCodeContainer).visibility)
        assertEquals("Grupo: Sur", text(R.id.tvGroupInfo))
        // Item 1 of the groups Norte and Sur is Sur, which is saved as group id "2".
        assertEquals("2", WalkieConfig.getSavedGroupId(app))
        waitFor { text(R.id.tvConnectionType).contains("remoto") }
        assertTrue(text(R.id.tvNetworkInfo).isNotEmpty())

        // Ana's group id, code-1, and the app's, code-2, share the room part before the last '-'
        // but differ in group, so the relay counts each as the other's peer.
        val ana = ConnectionManager(app, relay.url, "$roomCode-1", "Ana")
        val heard = CopyOnWriteArrayList<String>()
        ana.onAudioReceived = { groupId, name, _ -> heard.add("$groupId $name") }
        ana.startAsClient()
        waitFor { text(R.id.tvUsersCount).contains("Remoto: 1") && ana.getRemotePeers() == 1 }

        feedMicrophone(900)
        touch(activity.findViewById(R.id.btnPTT), MotionEvent.ACTION_DOWN)
        waitFor { heard.isNotEmpty() }
        touch(activity.findViewById(R.id.btnPTT), MotionEvent.ACTION_UP)
        assertEquals("$roomCode-2 Beto", heard.first())

        // Ana reads the same fed microphone value of 900, so a played block that starts with 900
        // shows that her audio reached the app's speaker.
        val playback = Playback()
        ana.startTransmitting()
        waitFor { text(R.id.tvSpeaking) == "🔊 Ana (Norte)" && 900 in playback.samples }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvChannelBusy).visibility)
        ana.stopTransmitting()
        waitFor { activity.findViewById<View>(R.id.tvChannelBusy).visibility == View.GONE && text(R.id.tvSpeaking).isEmpty() }

        // Ana's count drops to 0 only once the app's relay connection closes, so this checks that
        // destroying the activity ends it.
        controller.pause().stop().destroy()
        waitFor { ana.getRemotePeers() == 0 }
        ana.stop()
    }
}
