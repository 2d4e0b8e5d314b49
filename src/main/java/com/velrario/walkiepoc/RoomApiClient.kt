/*
 * Runs one-shot request and reply exchanges with a room service, opening a new WebSocket per
 * request. createRoom and getRoom each send a JSON message with an action field once the handshake
 * completes, take the first text message as the answer, report it through the callback and close
 * with code 1000. Replies are sorted by key: roomCode means success, error passes on the server's
 * text, anything else or unparsable text becomes a local message. The latest socket is kept so
 * close can end it.
 */
package com.velrario.walkiepoc

import android.util.Log
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cliente para el servicio de salas via WebSocket
 */
class RoomApiClient(
    private val webSocketUrl: String = WalkieConfig.AWS_WEBSOCKET_URL
) {
    companion object {
        private const val TAG = "RoomApiClient"
    }

    /**
     * One client reused for every request; a connection that cannot be made within 10 seconds ends
     * in onFailure.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Replaced on each request, so only the latest socket is reachable by close.
     */
    private var webSocket: WebSocket? = null

    /**
     * Crea una nueva sala con el nombre del host y sus grupos
     */
    fun createRoom(
        hostName: String,
        groups: List<String>,
        callback: (success: Boolean, roomCode: String?, error: String?) -> Unit
    ) {
        Log.d(TAG, "Creating room for host: $hostName with ${groups.size} groups")

        // newWebSocket returns at once and the exchange goes on in the listener; this catch only
        // sees errors raised while starting it, such as an invalid URL.
        try {
            val request = Request.Builder()
                .url(webSocketUrl)
                .build()

            webSocket = client.newWebSocket(request, object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    Log.d(TAG, "WebSocket opened for createRoom")

                    // Enviar comando createRoom con los grupos
                    val groupsJson = JSONArray().apply {
                        // Group order is kept; an empty list is sent as an empty array.
                        groups.forEach { put(it) }
                    }
                    val message = JSONObject().apply {
                        put("action", "createRoom")
                        put("hostName", hostName)
                        put("groups", groupsJson)
                    }
                    // Sent from onOpen so the message only goes out after the handshake has
                    // succeeded.
                    webSocket.send(message.toString())
                    Log.d(TAG, "Sent createRoom request: $message")
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    Log.d(TAG, "createRoom response: $text")
                    try {
                        val json = JSONObject(text)
                        // roomCode is checked first, so a reply carrying both roomCode and error
                        // counts as success.
                        if (json.has("roomCode")) {
                            val roomCode = json.getString("roomCode")
                            Log.d(TAG, "Room created: $roomCode")
                            callback(true, roomCode, null)
                        } else if (json.has("error")) {
                            val error = json.getString("error")
                            Log.e(TAG, "Room creation error: $error")
                            callback(false, null, error)
                        } else {
                            Log.e(TAG, "Unknown response format")
                            callback(false, null, "Respuesta inesperada del servidor")
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error parsing response: ${e.message}")
                        // Text that is not a JSON object ends here with a fixed message.
                        callback(false, null, "Error procesando respuesta")
                    }
                    // The socket is closed after the first message whatever it held, so any later
                    // message from the server is not handled; 1000 is the normal closure code.
                    webSocket.close(1000, "Done")
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    Log.e(TAG, "createRoom failed: ${t.message}")
                    // Covers a failed handshake or a dropped connection; the exception message is
                    // passed on, or a fixed text when it has none.
                    callback(false, null, t.message ?: "Error de conexión")
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    // Only logged: the result has already gone out through onMessage.
                    Log.d(TAG, "WebSocket closed: $code $reason")
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create room: ${e.message}")
            // In this path the callback runs synchronously on the calling thread.
            callback(false, null, e.message ?: "Error de conexión")
        }
    }

    /**
     * Obtiene información de una sala por código
     */
    fun getRoom(
        roomCode: String,
        callback: (success: Boolean, room: RoomInfo?, error: String?) -> Unit
    ) {
        Log.d(TAG, "Getting room info for: $roomCode")

        try {
            val request = Request.Builder()
                .url(webSocketUrl)
                .build()

            webSocket = client.newWebSocket(request, object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    Log.d(TAG, "WebSocket opened for getRoom")

                    // Enviar comando getRoom
                    val message = JSONObject().apply {
                        put("action", "getRoom")
                        // Codes are uppercased before sending, so "ab12" and "AB12" ask for the
                        // same room.
                        put("roomCode", roomCode.uppercase())
                    }
                    webSocket.send(message.toString())
                    Log.d(TAG, "Sent getRoom request: $message")
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    Log.d(TAG, "getRoom response: $text")
                    try {
                        val json = JSONObject(text)
                        if (json.has("roomCode")) {
                            val code = json.getString("roomCode")
                            // A missing hostName becomes an empty string.
                            val hostName = json.optString("hostName", "")

                            // Parsear grupos
                            val groupsJson = json.optJSONArray("groups")
                            val groups = mutableListOf<String>()
                            if (groupsJson != null) {
                                for (i in 0 until groupsJson.length()) {
                                    groups.add(groupsJson.getString(i))
                                }
                            }

                            val roomInfo = RoomInfo(code, hostName, groups)
                            Log.d(TAG, "Room found: $code, host: $hostName, groups: $groups")
                            callback(true, roomInfo, null)
                        } else if (json.has("error")) {
                            val error = json.getString("error")
                            Log.e(TAG, "Room not found: $error")
                            callback(false, null, error)
                        } else {
                            Log.e(TAG, "Unknown response format")
                            callback(false, null, "Respuesta inesperada del servidor")
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error parsing response: ${e.message}")
                        callback(false, null, "Error procesando respuesta")
                    }
                    // Same close-after-first-message rule as createRoom.
                    webSocket.close(1000, "Done")
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    Log.e(TAG, "getRoom failed: ${t.message}")
                    callback(false, null, t.message ?: "Error de conexión")
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    Log.d(TAG, "WebSocket closed: $code $reason")
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get room: ${e.message}")
            callback(false, null, e.message ?: "Error de conexión")
        }
    }

    /**
     * Cierra la conexión WebSocket
     */
    fun close() {
        // Ends only the most recent socket with the normal closure code; with no request started
        // it does nothing.
        webSocket?.close(1000, "Closing")
        webSocket = null
    }
}
