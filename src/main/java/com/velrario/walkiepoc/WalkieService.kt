/*
 * Runs a walkie-talkie session as a foreground service, either as host (a DiscoveryService plus a
 * UDP audio streamer) or as client (a streamer aimed at a host IP), and hands itself to a bound
 * activity through a binder. The public start methods call the internal ones and, on success, save
 * mode, name, IP and a should-run flag in shared preferences. A one-shot 30-second alarm, set
 * again on every onStartCommand, and a broadcast sent from onDestroy while the flag is set both
 * target WalkieRestartReceiver with ACTION_RESTART. When that action reaches onStartCommand,
 * restoreAndRestart rebuilds the session from the saved values. Streamer events go to the activity
 * callbacks and refresh the ongoing notification.
 */
package com.velrario.walkiepoc

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log
import androidx.core.app.NotificationCompat

class WalkieService : Service() {
    
    companion object {
        private const val TAG = "WalkieService"
        /**
         * startForeground and updateNotification share this ID, so each status update replaces the
         * foreground notification instead of adding a second one.
         */
        private const val NOTIFICATION_ID = 1001
        private const val CHANNEL_ID = "walkie_service_channel"
        const val ACTION_STOP = "com.velrario.walkiepoc.STOP_SERVICE"
        const val ACTION_RESTART = "com.velrario.walkiepoc.RESTART_SERVICE"
        /**
         * Delay between the moment the restart alarm is set and the moment it fires; each
         * onStartCommand resets it to 30 s from that point.
         */
        private const val ALARM_INTERVAL_MS = 30000L // 30 segundos
    }
    
    private var wakeLock: PowerManager.WakeLock? = null
    
    // Binder para comunicación con la actividad
    inner class WalkieBinder : Binder() {
        /**
         * Hands the bound client this live instance, so it can call the public methods and read
         * the state properties directly.
         */
        fun getService(): WalkieService = this@WalkieService
    }
    
    private val binder = WalkieBinder()
    
    // Estado del walkie-talkie
    var isRunning = false
        private set
    var isHost = false
        private set
    var serverName = ""
        private set
    var hostIp = ""
        private set
    var discoveryService: DiscoveryService? = null
        private set
    var audioStreamer: UdpAudioStreamer? = null
        private set
    
    // Callbacks para notificar a la actividad
    var onClientConnected: ((ClientInfo) -> Unit)? = null
    var onClientDisconnected: ((String) -> Unit)? = null
    var onClientPendingApproval: ((ClientInfo, (Boolean) -> Unit) -> Unit)? = null
    var onUserCountChanged: ((Int) -> Unit)? = null
    var onReceivingAudio: ((Boolean) -> Unit)? = null
    
    override fun onBind(intent: Intent?): IBinder = binder
    
    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        acquireWakeLock()
        Log.d(TAG, "Service created")
    }
    
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, which can arrive when the system recreates a START_STICKY service,
        // matches neither branch, so no saved session is restored on that path.
        when (intent?.action) {
            ACTION_STOP -> {
                // The flag is cleared before stopSelf so that onDestroy reads false and does not
                // broadcast a restart. SharedPreferences apply() updates the in-memory values at
                // once, so that read already sees the change.
                cancelRestartAlarm()
                clearServiceState()
                stopWalkie()
                stopSelf()
                return START_NOT_STICKY
            }
            ACTION_RESTART -> {
                Log.d(TAG, "Restart action received")
                restoreAndRestart()
            }
        }
        
        // Mostrar notificación y empezar como foreground service
        // (en marcha ya lo es, y su notificación conserva el estado real)
        if (!isRunning) startForeground(NOTIFICATION_ID, createNotification("Iniciando..."))
        
        // Programar despertares periódicos
        scheduleRestartAlarm()
        
        return START_STICKY
    }
    
    private fun acquireWakeLock() {
        if (wakeLock == null) {
            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "WalkiePoc::WalkieWakeLock"
            ).apply {
                // Without reference counting, a single release frees the lock no matter how often
                // acquire ran. The 10-minute timeout lets the system drop the lock even if
                // releaseWakeLock is never called.
                setReferenceCounted(false)
                acquire(10 * 60 * 1000L) // 10 minutos
            }
            Log.d(TAG, "WakeLock acquired")
        }
    }
    
    private fun releaseWakeLock() {
        // Once the timeout has passed, the lock is no longer held, so only the field is reset to
        // null.
        if (wakeLock?.isHeld == true) {
            wakeLock?.release()
            Log.d(TAG, "WakeLock released")
        }
        wakeLock = null
    }
    
    private fun scheduleRestartAlarm() {
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        val intent = Intent(this, WalkieRestartReceiver::class.java).apply {
            action = ACTION_RESTART
        }
        // The request code is 0 and the intent has the same component and action, so this matches
        // the PendingIntent used in cancelRestartAlarm. FLAG_UPDATE_CURRENT makes it reuse that
        // one entry instead of creating a new one.
        val pendingIntent = PendingIntent.getBroadcast(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device. The AllowWhileIdle
        // variant still fires while the device is in Doze.
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + ALARM_INTERVAL_MS,
            pendingIntent
        )
        Log.d(TAG, "Restart alarm scheduled for ${ALARM_INTERVAL_MS}ms")
    }
    
    private fun cancelRestartAlarm() {
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        val intent = Intent(this, WalkieRestartReceiver::class.java).apply {
            action = ACTION_RESTART
        }
        val pendingIntent = PendingIntent.getBroadcast(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Cancelling works because this PendingIntent equals the scheduled one: same receiver,
        // same action, same request code.
        alarmManager.cancel(pendingIntent)
        Log.d(TAG, "Restart alarm cancelled")
    }
    
    private fun saveServiceState() {
        getSharedPreferences(WalkieRestartReceiver.PREFS_NAME, MODE_PRIVATE).edit().apply {
            // hostIp is saved in host mode too. It stays empty after stopWalkie unless a client
            // session sets it, and restore ignores it when isHost is true.
            putBoolean(WalkieRestartReceiver.KEY_SERVICE_SHOULD_RUN, true)
            putBoolean(WalkieRestartReceiver.KEY_IS_HOST, isHost)
            putString(WalkieRestartReceiver.KEY_SERVER_NAME, serverName)
            putString(WalkieRestartReceiver.KEY_HOST_IP, hostIp)
            apply()
        }
        Log.d(TAG, "Service state saved: isHost=$isHost, serverName=$serverName, hostIp=$hostIp")
    }
    
    private fun clearServiceState() {
        getSharedPreferences(WalkieRestartReceiver.PREFS_NAME, MODE_PRIVATE).edit().apply {
            // Only the should-run flag changes here. Mode, name and IP stay stored, but they are
            // not used again until a start call sets the flag to true.
            putBoolean(WalkieRestartReceiver.KEY_SERVICE_SHOULD_RUN, false)
            apply()
        }
        Log.d(TAG, "Service state cleared")
    }
    
    private fun restoreAndRestart() {
        // A running session is left alone. Only the next wake-up is rearmed.
        if (isRunning) {
            Log.d(TAG, "Already running, just rescheduling alarm")
            scheduleRestartAlarm()
            return
        }
        
        val prefs = getSharedPreferences(WalkieRestartReceiver.PREFS_NAME, MODE_PRIVATE)
        val savedIsHost = prefs.getBoolean(WalkieRestartReceiver.KEY_IS_HOST, false)
        val savedServerName = prefs.getString(WalkieRestartReceiver.KEY_SERVER_NAME, "") ?: ""
        val savedHostIp = prefs.getString(WalkieRestartReceiver.KEY_HOST_IP, "") ?: ""
        
        Log.d(TAG, "Restoring: isHost=$savedIsHost, serverName=$savedServerName, hostIp=$savedHostIp")
        
        // A host needs a non-empty name and a client needs a non-empty IP. For example,
        // isHost=true with an empty name matches neither branch, so nothing starts.
        // requireApproval is not stored, so a restored host always starts with false, and a
        // restored client uses the device model as its name.
        if (savedIsHost && savedServerName.isNotEmpty()) {
            startAsHostInternal(savedServerName, false)
        } else if (!savedIsHost && savedHostIp.isNotEmpty()) {
            startAsClientInternal(savedHostIp, Build.MODEL)
        }
    }
    
    private fun createNotificationChannel() {
        // Notification channels exist only from API 26 on. On older versions the builder's
        // PRIORITY_LOW takes the channel's place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Walkie Talkie",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Servicio de walkie-talkie activo"
                setShowBadge(false)
            }
            
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }
    
    private fun createNotification(status: String): Notification {
        // Intent para abrir la app
        val openIntent = Intent(this, MainActivity::class.java).apply {
            // SINGLE_TOP reuses an activity that is already on top of the stack, instead of
            // stacking a new copy, when the notification is tapped.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val openPendingIntent = PendingIntent.getActivity(
            this, 0, openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // Intent para detener el servicio
        val stopIntent = Intent(this, WalkieService::class.java).apply {
            action = ACTION_STOP
        }
        val stopPendingIntent = PendingIntent.getService(
            this, 0, stopIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // The title is rebuilt on every call from the current mode, so updates keep the host name
        // visible.
        val title = if (isHost) "🎙️ HOST: $serverName" else "🎙️ Conectado"
        
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(status)
            .setSmallIcon(android.R.drawable.ic_btn_speak_now)
            .setOngoing(true)
            .setContentIntent(openPendingIntent)
            .addAction(
                android.R.drawable.ic_menu_close_clear_cancel,
                "Detener",
                stopPendingIntent
            )
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
    }
    
    /**
     * Inicia el servicio como Host
     */
    fun startAsHost(name: String, requireApproval: Boolean): Boolean {
        // State is saved only after the session has started. A failed attempt therefore leaves the
        // previous should-run flag unchanged.
        val success = startAsHostInternal(name, requireApproval)
        if (success) {
            saveServiceState()
        }
        return success
    }
    
    private fun startAsHostInternal(name: String, requireApproval: Boolean): Boolean {
        // Returns false when a session is already active. The caller has to call stopWalkie first
        // to switch mode or host.
        if (isRunning) return false
        
        isHost = true
        serverName = name
        
        discoveryService = DiscoveryService()
        discoveryService?.startAsHost(serverName)
        
        // Each lambda reads the client count at the moment it runs. updateNotification does
        // nothing until isRunning is true, so events that arrive before start() succeeds do not
        // touch the notification.
        audioStreamer = UdpAudioStreamer(
            context = this,
            isHost = true,
            hostIp = "",
            requireApproval = requireApproval,
            onClientConnected = { client ->
                onClientConnected?.invoke(client)
                updateNotification("${audioStreamer?.getClientCount() ?: 0} usuarios conectados")
            },
            onClientDisconnected = { ip ->
                onClientDisconnected?.invoke(ip)
                updateNotification("${audioStreamer?.getClientCount() ?: 0} usuarios conectados")
            },
            onClientPendingApproval = { client, callback ->
                onClientPendingApproval?.invoke(client, callback)
            },
            onUserCountChanged = { count ->
                onUserCountChanged?.invoke(count)
                updateNotification("$count usuarios conectados")
            },
            onReceivingAudio = { isReceiving ->
                onReceivingAudio?.invoke(isReceiving)
            }
        )
        
        val success = audioStreamer?.start() == true
        if (success) {
            isRunning = true
            startForeground(NOTIFICATION_ID, createNotification("Esperando conexiones..."))
            Log.d(TAG, "Started as HOST: $serverName")
        } else {
            // On failure, discovery is stopped again and isRunning stays false, so a later start
            // call is not blocked.
            discoveryService?.stop()
            discoveryService = null
        }
        
        return success
    }
    
    /**
     * Inicia el servicio como Cliente
     */
    fun startAsClient(ip: String, clientName: String): Boolean {
        val success = startAsClientInternal(ip, clientName)
        if (success) {
            saveServiceState()
        }
        return success
    }
    
    private fun startAsClientInternal(ip: String, clientName: String): Boolean {
        if (isRunning) return false
        
        isHost = false
        hostIp = ip
        
        // Client mode creates no DiscoveryService. The streamer gets the host IP directly.
        audioStreamer = UdpAudioStreamer(
            context = this,
            isHost = false,
            hostIp = ip,
            requireApproval = false,
            onClientDisconnected = {
                // El host rechazó o expulsó a este cliente: la sesión termina y no se restaura
                clearServiceState()
                stopWalkie()
                onClientDisconnected?.invoke(ip)
            },
            onUserCountChanged = { count ->
                onUserCountChanged?.invoke(count)
            },
            onReceivingAudio = { isReceiving ->
                onReceivingAudio?.invoke(isReceiving)
            }
        )
        
        audioStreamer?.setClientName(clientName)
        
        val success = audioStreamer?.start() == true
        if (success) {
            isRunning = true
            startForeground(NOTIFICATION_ID, createNotification("Conectado a $ip"))
            Log.d(TAG, "Started as CLIENT connected to $ip")
        }
        
        return success
    }
    
    /**
     * Inicia la transmisión de audio
     */
    fun startTransmitting() {
        audioStreamer?.startTransmitting()
        // The status shows transmission only while isRunning is true. Otherwise the update is
        // skipped.
        updateNotification("🔴 Transmitiendo...")
    }
    
    /**
     * Detiene la transmisión de audio
     */
    fun stopTransmitting() {
        audioStreamer?.stopTransmitting()
        // Restores the idle status for the current mode, for example "3 usuarios conectados" for a
        // host with three clients, or "Conectado a <ip>" for a client.
        updateNotification(if (isHost) "${audioStreamer?.getClientCount() ?: 0} usuarios conectados" else "Conectado a $hostIp")
    }
    
    /**
     * Desconecta a un cliente
     */
    fun kickClient(ip: String) {
        audioStreamer?.kickClient(ip)
    }
    
    /**
     * Detiene el walkie-talkie
     */
    fun stopWalkie() {
        // If nothing is running, the null-safe calls are skipped and only the fields are reset.
        // The saved should-run flag and the alarm stay as they are, and the service is not
        // stopped.
        discoveryService?.stop()
        discoveryService = null
        
        audioStreamer?.stop()
        audioStreamer = null
        
        isRunning = false
        isHost = false
        serverName = ""
        hostIp = ""
        
        // Leaves foreground state and removes the ongoing notification, while the service itself
        // can keep running while it is bound.
        stopForeground(STOP_FOREGROUND_REMOVE)
        Log.d(TAG, "Walkie stopped")
    }
    
    /**
     * Actualiza la notificación
     */
    private fun updateNotification(status: String) {
        if (isRunning) {
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.notify(NOTIFICATION_ID, createNotification(status))
        }
    }
    
    override fun onDestroy() {
        val prefs = getSharedPreferences(WalkieRestartReceiver.PREFS_NAME, MODE_PRIVATE)
        val shouldRun = prefs.getBoolean(WalkieRestartReceiver.KEY_SERVICE_SHOULD_RUN, false)
        
        // The restart broadcast is sent before teardown, while the context is still valid. The
        // flag is true after any successful start until ACTION_STOP or a client disconnect clears
        // it.
        if (shouldRun) {
            Log.d(TAG, "Service destroyed but should run - scheduling restart")
            val restartIntent = Intent(this, WalkieRestartReceiver::class.java).apply {
                action = ACTION_RESTART
            }
            sendBroadcast(restartIntent)
        }
        
        releaseWakeLock()
        // Stopping the session here also removes the foreground notification, and the streamer is
        // released along with the service.
        stopWalkie()
        super.onDestroy()
        Log.d(TAG, "Service destroyed")
    }
}
