package com.velrario.walkiepoc

import android.content.ClipboardManager
import android.content.Context
import android.media.AudioManager
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ControlsTest {
    private lateinit var activity: MainActivity
    private lateinit var service: WalkieService
    private val audioManager get() = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @Before
    fun setUp() {
        WalkieConfig.audioQuality = AudioQuality.LOW
        WalkieConfig.micBoost = false
        val (controller, walkie) = launchMain()
        activity = controller.get()
        service = walkie
    }

    @After
    fun tearDown() = service.stopWalkie()

    private fun button(id: Int): MaterialButton = activity.findViewById(id)

    /** Runs a host and a client on this machine; the client sends [sample] and the host plays it. */
    private fun sendThroughLocalChannel(sample: Int): Playback {
        val host = Robolectric.setupService(WalkieService::class.java)
        val count = AtomicInteger(-1)
        host.onUserCountChanged = { count.set(it) }
        val client = UdpAudioStreamer(app, false, "127.0.0.1")
        try {
            host.startAsHost("Base", false)
            client.start()
            waitFor { count.get() == 1 }
            val playback = Playback()
            feedMicrophone(sample)
            client.startTransmitting()
            waitFor { playback.samples.isNotEmpty() }
            client.stopTransmitting()
            return playback
        } finally {
            client.stop()
            host.stopWalkie()
        }
    }

    @Test
    fun muteAndOutputChangeAudioManager() {
        button(R.id.btnMute).performClick()
        assertTrue(audioManager.isStreamMute(AudioManager.STREAM_VOICE_CALL))
        assertEquals(R.drawable.ic_volume_off, shadowOf(button(R.id.btnMute).icon).createdFromResId)
        button(R.id.btnMute).performClick()
        assertFalse(audioManager.isStreamMute(AudioManager.STREAM_VOICE_CALL))

        val output = button(R.id.btnAudioOutput)
        output.performClick()
        assertEquals("Auricular", output.text.toString())
        assertFalse(audioManager.isSpeakerphoneOn)
        output.performClick()
        assertEquals("Bluetooth", output.text.toString())
        assertTrue(audioManager.isBluetoothScoOn)
        output.performClick()
        assertEquals("Audífonos", output.text.toString())
        assertFalse(audioManager.isBluetoothScoOn || audioManager.isSpeakerphoneOn)
        output.performClick()
        assertEquals("Altavoz", output.text.toString())
        assertTrue(audioManager.isSpeakerphoneOn)
    }

    @Test
    fun qualityChangesTheSampleRateStreamersOpenWith() {
        button(R.id.btnAudioQuality).performClick()
        assertEquals("Alta (16kHz)", button(R.id.btnAudioQuality).text.toString())
        assertEquals(AudioQuality.HIGH.description, ShadowToast.getTextOfLatestToast())
        assertEquals(setOf(16000), sendThroughLocalChannel(100).sampleRates.toSet())
        button(R.id.btnAudioQuality).performClick()
        assertEquals(AudioQuality.LOW, WalkieConfig.audioQuality)
    }

    @Test
    fun micGainDoublesRecordedSamplesAndClips() {
        button(R.id.btnMicGain).performClick()
        assertEquals(R.drawable.ic_mic_boost, shadowOf(button(R.id.btnMicGain).icon).createdFromResId)
        assertEquals(2000, sendThroughLocalChannel(1000).samples.first())
        assertEquals(32767, sendThroughLocalChannel(20000).samples.first())
        assertEquals(-32768, sendThroughLocalChannel(-20000).samples.first())
        button(R.id.btnMicGain).performClick()
        assertEquals(1000, sendThroughLocalChannel(1000).samples.first())
    }

    @Test
    fun kidsModeLocksEverythingButPttAndItself() {
        val others = listOf(R.id.btnCreateHotspot, R.id.btnJoinNetwork, R.id.btnManageGroups, R.id.btnTestAws,
            R.id.btnMute, R.id.btnMicGain, R.id.btnAudioOutput, R.id.btnAudioQuality, R.id.btnShareRoom)
        button(R.id.btnKidsMode).performClick()
        assertTrue(others.none { button(it).isEnabled })
        assertTrue(button(R.id.btnPTT).isEnabled && button(R.id.btnKidsMode).isEnabled)
        assertEquals(R.drawable.ic_lock, shadowOf(button(R.id.btnKidsMode).icon).createdFromResId)
        button(R.id.btnKidsMode).performClick()
        assertTrue(others.all { button(it).isEnabled })
    }

    @Test
    fun logsShowCopyAndClear() {
        activity.findViewById<View>(R.id.tvBuildVersion).performLongClick()
        val dialog = latestDialog()
        val logs = dialog.findViewById<TextView>(R.id.tvLogs)!!
        assertTrue(logs.text.contains("Desconectado"))
        assertTrue(Regex("^\\d\\d:\\d\\d:\\d\\d ").containsMatchIn(logs.text))
        dialog.findViewById<View>(R.id.btnCopyLogs)!!.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(logs.text.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        dialog.findViewById<View>(R.id.btnClearLogs)!!.performClick()
        assertEquals("", logs.text.toString())
    }
}
