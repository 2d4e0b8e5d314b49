package com.velrario.walkiepoc

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max

/**
 * Connection Manager
 *
 * Combines a local WiFi (UDP) connection and a remote connection via AWS.
 * Local has priority when both options are available.
 */
class ConnectionManager(
    private val context: Context,
    private val awsWebSocketUrl: String,
    private val groupId: String,
    private val userName: String
) {
    companion object {
        private const val TAG = "ConnectionManager"
        /**
         * Companion member, so this flag is shared by every ConnectionManager instance, and only
         * selectBestMode's first option reads it.
         */
        var preferLocalWhenAvailable = true
    }

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var localStreamer: UdpAudioStreamer? = null
    private var remoteStreamer: RemoteAudioStreamer? = null

    // Track peers SEPARATE by connection type
    private var localPeersInOtherGroups = 0   // From local UDP (other groups)
    private var remotePeersInOtherGroups = 0  // From remote AWS (other groups)
    private val localClientsInOtherGroups = ConcurrentHashMap.newKeySet<String>()

    private var currentMode = ConnectionMode.DISCONNECTED
    
    private var localHostName: String = ""
    private var localHostIp: String = ""
    private var isLocalHost = false

    // Callbacks
    var onConnected: (() -> Unit)? = null
    var onDisconnected: ((String) -> Unit)? = null
    var onError: ((String) -> Unit)? = null
    var onAudioReceived: ((String, String, ConnectionMode) -> Unit)? = null
    var onPeersChanged: ((local: Int, remote: Int) -> Unit)? = null
    var onModeChanged: ((ConnectionMode) -> Unit)? = null

    /**
     * Start as local host - other devices connect directly via WiFi
     */
    fun startAsLocalHost(
        hostName: String,
        requireApproval: Boolean = false,
        onClientConnected: (ClientInfo) -> Unit = {},
        onClientDisconnected: (String) -> Unit = {},
        onClientPendingApproval: (ClientInfo, (Boolean) -> Unit) -> Unit = { _, _ -> }
    ): Boolean {
        isLocalHost = true
        localHostName = hostName

        localStreamer = UdpAudioStreamer(
            context = context,
            isHost = true,
            hostIp = "",
            requireApproval = requireApproval,
            onClientConnected = { clientInfo ->
                // Track if from other group
                if (WalkieConfig.extractLocalGroupId(clientInfo.groupId) != WalkieConfig.extractLocalGroupId(groupId)) {
                    // Only clients from other groups are counted, and only they are uncounted when
                    // they leave.
                    localClientsInOtherGroups.add(clientInfo.ip)
                    localPeersInOtherGroups++
                    notifyPeersChanged()
                }
                onClientConnected(clientInfo)
            },
            onClientDisconnected = { ip ->
                if (localClientsInOtherGroups.remove(ip)) {
                    localPeersInOtherGroups = max(0, localPeersInOtherGroups - 1)
                    notifyPeersChanged()
                }
                onClientDisconnected(ip)
            },
            onClientPendingApproval = onClientPendingApproval,
            onUserCountChanged = { _ -> },
            onReceivingAudio = { isReceiving ->
                if (isReceiving) {
                    // The local stream gives no sender identity, so fixed labels stand in for
                    // group and name.
                    onAudioReceived?.invoke("local", "Local", ConnectionMode.LOCAL_WIFI)
                }
            }
        )

        val success = localStreamer?.start() == true
        if (success) {
            currentMode = ConnectionMode.LOCAL_WIFI
            onModeChanged?.invoke(currentMode)
            onConnected?.invoke()

            // Also connect to remote if available
            connectToRemote()
        }
        return success
    }

    /**
     * Start as client - connect to the local host if an IP is given, and to remote
     */
    fun startAsClient(localHostIp: String? = null): Boolean {
        isLocalHost = false
        
        // Try to connect to local host if IP provided
        if (localHostIp != null) {
            this.localHostIp = localHostIp
            
            // As client, the count reported by the host replaces the local total instead of being
            // incremented.
            localStreamer = UdpAudioStreamer(
                context = context,
                isHost = false,
                hostIp = localHostIp,
                onUserCountChanged = { count ->
                    // Peers from local host (could include other groups)
                    localPeersInOtherGroups = count
                    notifyPeersChanged()
                },
                onReceivingAudio = { isReceiving ->
                    if (isReceiving) {
                        onAudioReceived?.invoke("local", "Local", ConnectionMode.LOCAL_WIFI)
                    }
                }
            )

            val success = localStreamer?.start() == true
            if (success) {
                currentMode = ConnectionMode.LOCAL_WIFI
                onModeChanged?.invoke(currentMode)
                onConnected?.invoke()
            }
            
            // Also connect to remote
            connectToRemote()
            // Only the local start result is returned; the remote connect above is attempted even
            // when the local start fails, and its result is discarded.
            return success
        }

        // No local host, try remote
        return connectToRemote()
    }

    /**
     * Connect to remote server via WebSocket
     */
    private fun connectToRemote(): Boolean {
        // With no URL, remote is never attempted; a client started without a host IP then returns
        // false.
        if (awsWebSocketUrl.isEmpty()) {
            Log.w(TAG, "No AWS WebSocket URL configured")
            return false
        }

        // An earlier link, even one still opening, is closed before it is replaced
        remoteStreamer?.disconnect()
        remoteStreamer = RemoteAudioStreamer(
            wsUrl = awsWebSocketUrl,
            groupId = groupId,
            userName = userName,
            onConnected = {
                Log.d(TAG, "Remote connected")
                if (currentMode == ConnectionMode.DISCONNECTED) {
                    // Remote only takes over when nothing else is active, so a running local link
                    // keeps LOCAL_WIFI.
                    currentMode = ConnectionMode.REMOTE_DATA
                    onModeChanged?.invoke(currentMode)
                    onConnected?.invoke()
                }
            },
            onDisconnected = { reason ->
                Log.d(TAG, "Remote disconnected: $reason")
                remotePeersInOtherGroups = 0
                notifyPeersChanged()
                checkConnectionState()
            },
            onError = { error ->
                Log.e(TAG, "Remote error: $error")
                onError?.invoke(error)
            },
            onAudioReceived = { senderGroupId, senderName, _ ->
                onAudioReceived?.invoke(senderGroupId, senderName, ConnectionMode.REMOTE_DATA)
            },
            onPeerCountChanged = { count ->
                // Peers from remote server (from other groups on different LANs)
                remotePeersInOtherGroups = count
                notifyPeersChanged()
            }
        )

        return remoteStreamer?.connect() == true
    }

    /**
     * Start transmitting voice (PTT pressed)
     *
     * LOGIC:
     * - Transmit on the mode chosen by selectBestMode()
     * - In local mode, also send on remote if there are remote peers in other groups
     *   AND no local peers in other groups
     */
    fun startTransmitting() {
        val mode = selectBestMode()

        when (mode) {
            ConnectionMode.LOCAL_WIFI -> {
                // When local has 0 other-group peers and remote has some, selectBestMode already
                // returns REMOTE_DATA if remote is connected, so this dual send only happens while
                // remote reports not connected.
                localStreamer?.startTransmitting()
                // Also send to remote if peers are only on other networks
                if (localPeersInOtherGroups == 0 && remotePeersInOtherGroups > 0) {
                    remoteStreamer?.startTransmitting()
                }
            }
            ConnectionMode.REMOTE_DATA -> {
                remoteStreamer?.startTransmitting()
            }
            ConnectionMode.DISCONNECTED -> {
                onError?.invoke("No hay conexión disponible")
            }
        }

        // Set and reported on every press, even when unchanged or DISCONNECTED; onDisconnected is
        // not fired from here.
        currentMode = mode
        onModeChanged?.invoke(mode)
    }

    fun stopTransmitting() {
        // Both are stopped whatever mode started the transmission, since startTransmitting may
        // have started both.
        localStreamer?.stopTransmitting()
        remoteStreamer?.stopTransmitting()
    }

    /**
     * Select best connection mode
     * PRIORITY: Local WiFi when possible
     */
    private fun selectBestMode(): ConnectionMode {
        // Option 1: Use local if preference and available
        if (preferLocalWhenAvailable && localPeersInOtherGroups > 0) {
            // Option 1 needs other-group peers on local. Example: local 2 and remote 5 gives
            // LOCAL_WIFI; local 0 and remote 5 falls through to remote.
            if (localStreamer?.isRunning?.get() == true) {
                return ConnectionMode.LOCAL_WIFI
            }
        }

        // Option 2: Use remote if we have remote peers
        if (remoteStreamer?.isConnected() == true && remotePeersInOtherGroups > 0) {
            return ConnectionMode.REMOTE_DATA
        }

        // Option 3: Use local as fallback
        if (localStreamer?.isRunning?.get() == true) {
            return ConnectionMode.LOCAL_WIFI
        }

        // Option 4: Use remote as fallback
        if (remoteStreamer?.isConnected() == true) {
            return ConnectionMode.REMOTE_DATA
        }

        return ConnectionMode.DISCONNECTED
    }

    private fun checkConnectionState() {
        val newMode = selectBestMode()
        // Listeners are only notified on a real change, and onDisconnected only when the new mode
        // is DISCONNECTED.
        if (newMode != currentMode) {
            currentMode = newMode
            onModeChanged?.invoke(currentMode)
            if (newMode == ConnectionMode.DISCONNECTED) {
                onDisconnected?.invoke("Connection lost")
            }
        }
    }

    private fun notifyPeersChanged() {
        onPeersChanged?.invoke(localPeersInOtherGroups, remotePeersInOtherGroups)
    }

    /**
     * Register for network changes - reconnect remote and re-check the connection mode
     */
    fun registerNetworkCallback() {
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Log.d(TAG, "Network available")
                // Try connecting to remote when any network becomes available
                if (currentMode == ConnectionMode.DISCONNECTED) {
                    connectToRemote()
                }
            }

            override fun onLost(network: Network) {
                Log.d(TAG, "Network lost")
                checkConnectionState()
            }
        }

        // The callback was assigned just above, so the non-null assertion cannot fail here.
        connectivityManager.registerNetworkCallback(request, networkCallback!!)
    }

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    fun unregisterNetworkCallback() {
        networkCallback?.let {
            connectivityManager.unregisterNetworkCallback(it)
        }
    }

    // Getters
    fun getCurrentMode(): ConnectionMode = currentMode
    fun getLocalPeers(): Int = localPeersInOtherGroups
    fun getRemotePeers(): Int = remotePeersInOtherGroups
    fun getLocalStreamer(): UdpAudioStreamer? = localStreamer
    fun getRemoteStreamer(): RemoteAudioStreamer? = remoteStreamer
    fun isLocalHost(): Boolean = isLocalHost
    fun isConnected(): Boolean = currentMode != ConnectionMode.DISCONNECTED

    /**
     * Peer counts and mode are reset without calling onModeChanged or onPeersChanged.
     */
    fun stop() {
        localStreamer?.stop()
        remoteStreamer?.disconnect()
        unregisterNetworkCallback()
        currentMode = ConnectionMode.DISCONNECTED
        localPeersInOtherGroups = 0
        localClientsInOtherGroups.clear()
        remotePeersInOtherGroups = 0
    }

    /**
     * Check if device has internet connectivity
     */
    fun hasInternetConnection(): Boolean {
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        // VALIDATED means Android has confirmed that this network actually reaches the internet,
        // not just that it claims to.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
               capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * Check if device is on WiFi
     */
    fun isOnWifi(): Boolean {
        // Only the default active network is checked, not every connected one.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    /**
     * Check if device is on Mobile Data
     */
    fun isOnMobileData(): Boolean {
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }
}
