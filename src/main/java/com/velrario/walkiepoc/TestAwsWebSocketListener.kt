/*
 * Probes a WebSocket URL and reports the outcome through MainActivity. After opening, it sends one
 * join request; the first reply is shown and the socket is closed with code 1000, so later replies
 * go unhandled. A failure shows the URL, error, HTTP status and cause in a dialog whose neutral
 * button starts the activity's fallback test.
 */
package com.velrario.walkiepoc

import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * WebSocketListener para probar conexión a AWS
 * Muestra errores detallados y permite probar fallbacks
 */
class TestAwsWebSocketListener(
    private val activity: MainActivity,
    private val url: String
) : WebSocketListener() {

    override fun onOpen(webSocket: WebSocket, response: Response) {
        Log.d("MainActivity", "✅ TEST: WebSocket OPEN! Code: ${response.code}")

        // Listener callbacks run off the main thread, so toasts and dialogs are posted to it.
        activity.runOnUiThread {
            Toast.makeText(
                activity,
                "✅ CONEXIÓN EXITOSA!",
                Toast.LENGTH_LONG
            ).show()
        }

        val testJoin = JSONObject().apply {
            put("action", "join")
            put("groupId", "test")
            // The millisecond timestamp suffix makes the user name differ between test runs.
            put("userName", "test-${System.currentTimeMillis()}")
        }
        webSocket.send(testJoin.toString())
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        Log.d("MainActivity", "✅ TEST: Message received: $text")

        activity.runOnUiThread {
            Toast.makeText(
                activity,
                "✅ Respuesta: $text",
                Toast.LENGTH_LONG
            ).show()
        }

        webSocket.close(1000, "Test complete")
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        Log.e("MainActivity", "❌ TEST FAILED: ${t.message}")
        // Response is null when no HTTP response arrived, so both fields print as null.
        Log.e("MainActivity", "   Response: ${response?.code} ${response?.message}")
        t.printStackTrace()

        activity.runOnUiThread {
            Toast.makeText(
                activity,
                "❌ ERROR: ${t.message}",
                Toast.LENGTH_LONG
            ).show()

            // The neutral button calls back into the activity to run the fallback test.
            AlertDialog.Builder(activity)
                .setTitle("❌ Error de Conexión")
                .setMessage("""
                    URL: $url
                    
                    Error: ${t.message}
                    
                    Response: ${response?.code} ${response?.message}
                    
                    Causa: ${t.cause?.message ?: "N/A"}
                """.trimIndent())
                .setPositiveButton("OK", null)
                .setNeutralButton("Probar Fallback") { _, _ ->
                    activity.testFallbackConnection()
                }
                .show()
        }
    }

    /**
     * Only logs the close code and reason; no UI is shown.
     */
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        Log.d("MainActivity", "TEST: WebSocket closed: $code $reason")
    }
}
