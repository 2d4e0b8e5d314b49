/*
 * Restarts WalkieService after a boot, quick-boot or the app's own restart broadcast, but only
 * when the persisted service_should_run flag is true. onReceive reads that flag first and returns
 * early if it is false or missing. It then matches the intent action and calls restartService,
 * which sends WalkieService an intent whose action is ACTION_RESTART_SERVICE. Any other action is
 * dropped without a log.
 */
package com.velrario.walkiepoc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

/**
 * Recibe intents de BOOT y restart para reiniciar el servicio.
 *
 * Esto permite que el PTT siga funcionando después de un reboot del dispositivo.
 * Solo reinicia el servicio si el usuario lo tenía corriendo antes.
 */
class WalkieRestartReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "WalkieRestartReceiver"

        // Actions
        const val ACTION_RESTART_SERVICE = "com.velrario.walkiepoc.RESTART_SERVICE"

        // SharedPreferences keys
        const val PREFS_NAME = "walkie_service_prefs"
        const val KEY_SERVICE_SHOULD_RUN = "service_should_run"
        const val KEY_IS_HOST = "is_host"
        const val KEY_SERVER_NAME = "server_name"
        const val KEY_REQUIRE_APPROVAL = "require_approval"
        const val KEY_HOST_IP = "host_ip"
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "Received: ${intent.action}")

        // Verificar si el servicio debería correr
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key reads as false, so the service is not started unless some code has stored
        // true under this key.
        val shouldRun = prefs.getBoolean(KEY_SERVICE_SHOULD_RUN, false)

        if (!shouldRun) {
            Log.d(TAG, "Service should not run, ignoring restart")
            return
        }

        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED,
            "android.intent.action.QUICKBOOT_POWERON",
            "com.htc.intent.action.QUICKBOOT_POWERON",
            ACTION_RESTART_SERVICE -> {
                Log.d(TAG, "Restarting WalkieService...")
                restartService(context)
            }
        }
    }

    private fun restartService(context: Context) {
        // Any exception from starting the service is only logged. The receiver returns normally
        // and does not retry.
        try {
            val serviceIntent = Intent(context, WalkieService::class.java).apply {
                action = ACTION_RESTART_SERVICE
            }

            // From Android O on, startForegroundService must be used, and the started service has
            // to call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent)
            } else {
                context.startService(serviceIntent)
            }

            Log.d(TAG, "Service restart triggered")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to restart service: ${e.message}")
        }
    }
}
