/*
 * Finds hosts on the local network over UDP port 8889 with a fixed text exchange. A host calls
 * startAsHost, whose background thread answers each exact discovery message with the host prefix
 * plus its name, sent back to the sender. A client calls discoverHosts, which broadcasts once to
 * the shared broadcastAddress, reports each prefixed reply until the timeout ends, then calls
 * onComplete. stop clears the flag and closes the host socket, so the blocked receive throws and
 * the loop ends.
 */
package com.velrario.walkiepoc

import android.util.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicBoolean

class DiscoveryService {
    companion object {
        private const val TAG = "DiscoveryService"
        private const val DISCOVERY_PORT = 8889
        private const val HOST_PREFIX = "WALKIE_HOST:"
        private const val DISCOVER_MSG = "WALKIE_DISCOVER"

        // Destino del broadcast de descubrimiento
        var broadcastAddress = "255.255.255.255"
    }

    private var socket: DatagramSocket? = null
    /**
     * Serves both as the guard against a second listener and as the loop condition; it is raised
     * before the thread starts, so a repeated call returns even while the socket is still being
     * bound.
     */
    private val isRunning = AtomicBoolean(false)
    private var hostName = "Walkie Host"

    // HOST: Responder a broadcasts de descubrimiento
    fun startAsHost(name: String) {
        if (isRunning.get()) return

        hostName = name
        isRunning.set(true)

        Thread {
            try {
                // A bind failure lands in the outer catch, which ends the thread and lets a later
                // start try again.
                socket = DatagramSocket(DISCOVERY_PORT).apply {
                    broadcast = true
                    reuseAddress = true
                }

                // 256 bytes fits the discovery message; a longer datagram is cut to the buffer
                // size and then fails the exact match below.
                val buffer = ByteArray(256)
                Log.d(TAG, "Host discovery listening on port $DISCOVERY_PORT")

                while (isRunning.get()) {
                    try {
                        // A new packet on each pass starts at the full buffer length again, since
                        // receive shrinks the length to the datagram it got.
                        val packet = DatagramPacket(buffer, buffer.size)
                        socket?.receive(packet)

                        val message = String(packet.data, 0, packet.length)
                        if (message == DISCOVER_MSG) {
                            // Responder con nombre del host
                            val response = "$HOST_PREFIX$hostName"
                            val responseData = response.toByteArray()
                            // The reply goes to the sender's address and source port, which is the
                            // client's temporary search socket, not port 8889.
                            val responsePacket = DatagramPacket(
                                responseData,
                                responseData.size,
                                packet.address,
                                packet.port
                            )
                            socket?.send(responsePacket)
                            Log.d(TAG, "Responded to discovery from ${packet.address.hostAddress}")
                        }
                    } catch (e: Exception) {
                        // Once stop has closed the socket, receive throws with the flag already
                        // false, so that expected exception is not logged; other errors are logged
                        // and the loop goes on.
                        if (isRunning.get()) {
                            Log.e(TAG, "Error receiving: ${e.message}")
                        }
                    }
                }
                // A stop() that came before the socket existed could not close it
                socket?.close()
            } catch (e: Exception) {
                isRunning.set(false)
                Log.e(TAG, "Failed to start host discovery: ${e.message}")
            }
        }.start()
    }

    // CLIENTE: Buscar hosts disponibles
    fun discoverHosts(
        timeout: Int = 3000,
        onHostFound: (ip: String, name: String) -> Unit,
        onComplete: () -> Unit
    ) {
        // onHostFound and onComplete are both invoked on this background thread, not the caller's.
        Thread {
            var searchSocket: DatagramSocket? = null
            try {
                searchSocket = DatagramSocket().apply {
                    broadcast = true
                    // Each receive waits at most the time left, so with 3000 replies are collected
                    // for about 3 s in total.
                    soTimeout = timeout
                }

                // Enviar broadcast de descubrimiento
                val sendData = DISCOVER_MSG.toByteArray()
                // Sent a single time, so a host whose request or reply is lost is missed in this
                // search.
                val sendPacket = DatagramPacket(
                    sendData,
                    sendData.size,
                    InetAddress.getByName(broadcastAddress),
                    DISCOVERY_PORT
                )
                searchSocket.send(sendPacket)
                Log.d(TAG, "Sent discovery broadcast")

                // Esperar respuestas
                val buffer = ByteArray(256)
                val startTime = System.currentTimeMillis()

                while (System.currentTimeMillis() - startTime < timeout) {
                    try {
                        // Shrinks the wait to what is left of the window: with timeout 3000 and
                        // 1200 ms gone, receive waits at most 1800 ms; the floor of 1 keeps it
                        // from becoming 0, which would mean waiting without limit.
                        searchSocket.soTimeout = (timeout - (System.currentTimeMillis() - startTime)).toInt().coerceAtLeast(1)
                        val receivePacket = DatagramPacket(buffer, buffer.size)
                        searchSocket.receive(receivePacket)

                        val response = String(receivePacket.data, 0, receivePacket.length)
                        // Replies are not deduplicated, so a host answering twice is reported
                        // twice; text without the prefix is skipped.
                        if (response.startsWith(HOST_PREFIX)) {
                            val hostName = response.removePrefix(HOST_PREFIX)
                            val hostIp = receivePacket.address.hostAddress ?: "unknown"
                            Log.d(TAG, "Found host: $hostName at $hostIp")
                            onHostFound(hostIp, hostName)
                        }
                    } catch (e: Exception) {
                        // Timeout o error, continuar
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Discovery error: ${e.message}")
            } finally {
                searchSocket?.close()
                // Runs once per call whether hosts answered, none did or setup failed.
                onComplete()
            }
        }.start()
    }

    fun stop() {
        isRunning.set(false)
        try {
            socket?.close()
        } catch (e: Exception) {
            Log.e(TAG, "Error closing socket: ${e.message}")
        }
        socket = null
    }
}
