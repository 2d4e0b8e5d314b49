// Stand-in for the WebSocket relay behind WalkieConfig.AWS_WEBSOCKET_URL, which can't be had here.
// It serves RoomApiClient (createRoom, getRoom) and RemoteAudioStreamer (join, audio) on a port of
// this machine, keeping rooms and connections in memory.
package com.velrario.walkiepoc.stubs

import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import org.json.JSONArray
import org.json.JSONObject

class RelayServer(port: Int = 0) : WebSocketServer(InetSocketAddress("127.0.0.1", port)) {

    private class Member(val groupId: String, val userName: String) {
        // Sala: la parte del grupo antes de su último '-'
        val room = groupId.substringBeforeLast('-', "")
    }

    private val rooms = ConcurrentHashMap<String, JSONObject>()
    private val members = ConcurrentHashMap<WebSocket, Member>()

    private val started = CountDownLatch(1)

    val url: String get() = "ws://127.0.0.1:$port"

    fun startAndWait(): RelayServer {
        isReuseAddr = true
        start()
        started.await(10, TimeUnit.SECONDS)
        return this
    }

    override fun onStart() = started.countDown()

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}

    override fun onMessage(conn: WebSocket, message: String) {
        val json = JSONObject(message)
        when (json.optString("action")) {
            "createRoom" -> {
                var code: String
                do {
                    code = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
                } while (rooms.containsKey(code))
                rooms[code] = JSONObject()
                    .put("roomCode", code)
                    .put("hostName", json.optString("hostName"))
                    .put("groups", json.optJSONArray("groups") ?: JSONArray())
                conn.send(JSONObject().put("roomCode", code).toString())
            }
            "getRoom" -> {
                val room = rooms[json.optString("roomCode")]
                conn.send((room ?: JSONObject().put("error", "Sala no encontrada")).toString())
            }
            "join" -> {
                val member = Member(json.optString("groupId"), json.optString("userName"))
                members[conn] = member
                sendPeerCounts(member.room)
            }
            "audio" -> {
                val sender = members[conn] ?: return
                val audio = JSONObject()
                    .put("type", "audio")
                    .put("groupId", sender.groupId)
                    .put("userName", sender.userName)
                    .put("data", json.optString("data"))
                    .toString()
                peersOf(sender).forEach { it.send(audio) }
            }
        }
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String, remote: Boolean) {
        members.remove(conn)?.let { sendPeerCounts(it.room) }
    }

    override fun onError(conn: WebSocket?, ex: Exception) {}

    private fun peersOf(member: Member): List<WebSocket> =
        members.filter { (_, other) -> other.room == member.room && other.groupId != member.groupId }.keys.toList()

    private fun sendPeerCounts(room: String) {
        members.filter { it.value.room == room }.forEach { (conn, member) ->
            if (conn.isOpen) conn.send(JSONObject().put("type", "peers").put("count", peersOf(member).size).toString())
        }
    }
}
