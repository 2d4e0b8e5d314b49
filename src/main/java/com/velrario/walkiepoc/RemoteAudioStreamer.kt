package com.velrario.walkiepoc

import android.media.AudioTrack
import android.util.Base64
import android.util.Log
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Audio remoto por el relay WebSocket: se une a un grupo y envía y recibe PCM en base64.
 */
class RemoteAudioStreamer(
    private val wsUrl: String,
    private val groupId: String,
    private val userName: String,
    private val onConnected: () -> Unit,
    private val onDisconnected: (String) -> Unit,
    private val onError: (String) -> Unit,
    private val onAudioReceived: (senderGroupId: String, senderName: String, audio: ByteArray) -> Unit,
    private val onPeerCountChanged: (Int) -> Unit
) {
    companion object {
        private const val TAG = "RemoteAudioStreamer"
    }

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS)
        .build()

    private var webSocket: WebSocket? = null
    private var player: AudioTrack? = null
    private val connected = AtomicBoolean(false)
    private val isTransmitting = AtomicBoolean(false)
    private val disconnected = AtomicBoolean(false)

    fun connect(): Boolean {
        return try {
            val request = Request.Builder()
                .url(wsUrl)
                .build()
            player = createPlayer()
            webSocket = client.newWebSocket(request, object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    // Tras disconnect() no se une ni avisa: su cierre ya está en cola
                    if (disconnected.get()) return
                    val join = JSONObject().apply {
                        put("action", "join")
                        put("groupId", groupId)
                        put("userName", userName)
                    }
                    webSocket.send(join.toString())
                    connected.set(true)
                    Log.d(TAG, "Joined $groupId as $userName")
                    onConnected()
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    // Tras disconnect() no se avisa de nada más
                    if (!connected.get()) return
                    try {
                        val json = JSONObject(text)
                        when (json.optString("type")) {
                            "peers" -> onPeerCountChanged(json.getInt("count"))
                            "audio" -> {
                                val audio = Base64.decode(json.getString("data"), Base64.NO_WRAP)
                                player?.write(audio, 0, audio.size)
                                onAudioReceived(json.optString("groupId"), json.optString("userName"), audio)
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error parsing message: ${e.message}")
                    }
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    Log.e(TAG, "WebSocket failed: ${t.message}")
                    if (disconnected.get()) return
                    isTransmitting.set(false)
                    val wasConnected = connected.getAndSet(false)
                    onError(t.message ?: "Error de conexión")
                    if (wasConnected) onDisconnected(t.message ?: "Error de conexión")
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    webSocket.close(code, reason)
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    isTransmitting.set(false)
                    if (connected.getAndSet(false)) onDisconnected(reason)
                }
            })
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to connect: ${e.message}")
            onError(e.message ?: "Error de conexión")
            false
        }
    }

    fun isConnected(): Boolean = connected.get()

    fun startTransmitting() {
        if (!connected.get() || isTransmitting.getAndSet(true)) return
        Thread {
            recordAudio(isTransmitting) { chunk ->
                val message = JSONObject().apply {
                    put("action", "audio")
                    put("groupId", groupId)
                    put("userName", userName)
                    put("data", Base64.encodeToString(chunk, Base64.NO_WRAP))
                }
                webSocket?.send(message.toString())
            }
        }.start()
    }

    fun stopTransmitting() {
        isTransmitting.set(false)
    }

    fun disconnect() {
        disconnected.set(true)
        isTransmitting.set(false)
        connected.set(false)
        webSocket?.close(1000, "Disconnect")
        webSocket = null
        player?.release()
        player = null
    }
}
