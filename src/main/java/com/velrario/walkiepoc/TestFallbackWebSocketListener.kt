/*
 * Tests an alternate WebSocket URL. When it opens, a dialog offers to make this URL
 * WalkieConfig.AWS_WEBSOCKET_URL and save it; a failure only shows a toast with the error.
 */
package com.velrario.walkiepoc

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * WebSocketListener para probar URL fallback
 */
class TestFallbackWebSocketListener(
    private val activity: MainActivity,
    private val url: String
) : WebSocketListener() {

    override fun onOpen(webSocket: WebSocket, response: Response) {
        activity.runOnUiThread {
            Toast.makeText(
                activity,
                "✅ FALLBACK FUNCIONA!",
                Toast.LENGTH_LONG
            ).show()

            AlertDialog.Builder(activity)
                .setTitle("✅ Fallback OK")
                .setMessage("La URL principal falla pero el fallback funciona.\n\n¿Usar fallback como principal?")
                .setPositiveButton("Sí") { _, _ ->
                    WalkieConfig.AWS_WEBSOCKET_URL = url
                    // The URL is assigned before saveConfig runs, so that call sees the new value.
                    WalkieConfig.saveConfig(activity)
                    Toast.makeText(activity, "URL actualizada", Toast.LENGTH_SHORT).show()
                }
                .setNegativeButton("No", null)
                .show()
        }
        // Closed right after opening, without waiting for the user's answer in the dialog.
        webSocket.close(1000, "Test complete")
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        // No dialog or further retry is offered here.
        activity.runOnUiThread {
            Toast.makeText(
                activity,
                "❌ Fallback también falló: ${t.message}",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
