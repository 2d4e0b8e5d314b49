package com.velrario.walkiepoc

import android.content.ComponentName
import android.content.Context
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Looper
import java.util.concurrent.ConcurrentLinkedQueue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack

// Helpers shared by the tests and the start command.

val app: Context get() = RuntimeEnvironment.getApplication()

/** Runs the main looper, its clock going with real time, until [condition] holds. */
fun waitFor(timeoutMs: Long = 8000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        if (condition()) return
        check(System.currentTimeMillis() < deadline) {
            "condition not met in $timeoutMs ms (latest toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()})"
        }
        Thread.sleep(20)
    }
}

/** Makes the microphone give samples of [value], at about real time. */
fun feedMicrophone(value: Int) {
    ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            Thread.sleep(20)
            for (i in offsetInBytes until offsetInBytes + sizeInBytes - 1 step 2) {
                audioData[i] = value.toByte()
                audioData[i + 1] = (value shr 8).toByte()
            }
            return sizeInBytes
        }
    })
}

/** Collects the first sample and the sample rate of every block that an AudioTrack plays. */
class Playback : ShadowAudioTrack.OnAudioDataWrittenListener {
    val samples = ConcurrentLinkedQueue<Int>()
    val sampleRates = ConcurrentLinkedQueue<Int>()

    init {
        ShadowAudioTrack.addAudioDataListener(this)
    }

    override fun onAudioDataWritten(track: AudioTrack, audioData: ByteArray, format: AudioFormat) {
        if (audioData.size >= 2) samples.add((audioData[0].toInt() and 0xFF) or (audioData[1].toInt() shl 8))
        sampleRates.add(format.sampleRate)
    }
}

/** Points the app at [relayUrl] and launches MainActivity bound to a running WalkieService. */
fun launchMain(relayUrl: String = "ws://127.0.0.1:1"): Pair<ActivityController<MainActivity>, WalkieService> {
    WalkieConfig.currentRoomCode = ""
    app.getSharedPreferences("walkie_config", Context.MODE_PRIVATE).edit()
        .putString("aws_websocket_url", relayUrl).commit()
    val service = Robolectric.setupService(WalkieService::class.java)
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        ComponentName(app, WalkieService::class.java), service.onBind(null)
    )
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    shadowOf(Looper.getMainLooper()).idle()
    return controller to service
}

/** The dialog shown last, as the app's AlertDialog. */
fun latestDialog(): androidx.appcompat.app.AlertDialog =
    org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

/** Picks item [position] of the list in the dialog shown last. */
fun pickDialogItem(position: Int) {
    latestDialog().listView.performItemClick(null, position, position.toLong())
    shadowOf(Looper.getMainLooper()).idle()
}

/** Presses (or releases) a view as a finger would. */
fun touch(view: android.view.View, action: Int) {
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
    shadowOf(Looper.getMainLooper()).idle()
}
