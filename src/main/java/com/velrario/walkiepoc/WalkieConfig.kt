package com.velrario.walkiepoc

import android.content.Context
import android.os.Build

/**
 * Gestiona la configuración de la app WalkiePoc.
 */
object WalkieConfig {

    private const val PREFS_NAME = "walkie_config"

    // Keys
    private const val KEY_AWS_URL = "aws_websocket_url"
    private const val KEY_GROUP_ID = "group_id"
    private const val KEY_USER_NAME = "user_name"
    private const val KEY_PREFER_LOCAL = "prefer_local"
    private const val KEY_ROOM_CODE = "room_code"

    // Room code actual
    var currentRoomCode: String = ""

    // Calidad de audio y refuerzo del micrófono; los streamers los leen al iniciar o al grabar
    var audioQuality = AudioQuality.LOW
    var micBoost = false

    // URL del WebSocket
    var AWS_WEBSOCKET_URL: String = "wss://ptt-relay.example"

    // URL de fallback directa de API Gateway
    const val AWS_WEBSOCKET_URL_FALLBACK = "wss://YOUR_API_ID.execute-api.us-east-1.amazonaws.com/prod"

    // Por defecto usar el dominio custom
    private const val DEFAULT_AWS_WEBSOCKET_URL = "wss://ptt-relay.example"

    // Grupos predefinidos
    val GROUPS = listOf(
        GroupInfo("1", "Auto 1"),
        GroupInfo("2", "Auto 2"),
        GroupInfo("3", "Auto 3"),
        GroupInfo("4", "Auto 4")
    )

    /**
     * Guarda URL en SharedPreferences.
     */
    fun saveConfig(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().apply {
            putString(KEY_AWS_URL, AWS_WEBSOCKET_URL)
            apply()
        }
    }

    /**
     * Carga configuración desde SharedPreferences.
     */
    fun loadConfig(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Solo usar URL guardada si existe, sino usar la default
        val savedUrl = prefs.getString(KEY_AWS_URL, null)
        // An empty saved URL counts as missing, so it also falls back to the default.
        AWS_WEBSOCKET_URL = if (!savedUrl.isNullOrEmpty()) savedUrl else DEFAULT_AWS_WEBSOCKET_URL
    }

    /**
     * Guarda grupo y nombre de usuario.
     */
    fun saveGroupAndUser(context: Context, groupId: String, userName: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().apply {
            putString(KEY_GROUP_ID, groupId)
            putString(KEY_USER_NAME, userName)
            apply()
        }
    }

    /**
     * Obtiene el grupo guardado.
     */
    fun getSavedGroupId(context: Context): String {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_GROUP_ID, "1") ?: "1"
    }

    /**
     * Obtiene el nombre de usuario guardado.
     */
    fun getSavedUserName(context: Context): String {
        // Falls back to the device model when no name was saved.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_USER_NAME, Build.MODEL) ?: Build.MODEL
    }

    /**
     * Guarda preferencia de conexión local.
     */
    fun setPreferLocal(context: Context, preferLocal: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().apply {
            putBoolean(KEY_PREFER_LOCAL, preferLocal)
            apply()
        }
        // Besides being persisted, the choice is pushed to ConnectionManager right away.
        ConnectionManager.preferLocalWhenAvailable = preferLocal
    }

    /**
     * Obtiene preferencia de conexión local.
     */
    fun getPreferLocal(context: Context): Boolean {
        // Local connection is preferred when nothing was saved.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_PREFER_LOCAL, true)
    }

    /**
     * Guarda el room code actual.
     */
    fun saveRoomCode(context: Context, roomCode: String) {
        // The in-memory code is set first because apply() writes to disk asynchronously and
        // buildRemoteGroupId reads only this field.
        currentRoomCode = roomCode
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().apply {
            putString(KEY_ROOM_CODE, roomCode)
            apply()
        }
    }

    /**
     * Obtiene el room code guardado.
     */
    fun getSavedRoomCode(context: Context): String {
        // Reading does not update currentRoomCode, so the caller must assign it before building
        // group IDs.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_ROOM_CODE, "") ?: ""
    }

    /**
     * Construye el grupo ID remoto (roomCode-groupNumber).
     */
    fun buildRemoteGroupId(localGroupId: String): String {
        // With room "AB12" and group "3" this yields "AB12-3". With no room code the local ID is
        // used as is.
        return if (currentRoomCode.isNotEmpty()) {
            "$currentRoomCode-$localGroupId"
        } else {
            localGroupId
        }
    }

    /**
     * Extrae el número de grupo local de un grupo remoto.
     */
    fun extractLocalGroupId(remoteGroupId: String): String {
        // The prefix is stripped only when it matches the current room code, so an ID from another
        // room comes back whole. With room "AB12", "AB12-3" gives "3" but "XY99-3" stays "XY99-3".
        return if (currentRoomCode.isNotEmpty() && remoteGroupId.startsWith("$currentRoomCode-")) {
            remoteGroupId.removePrefix("$currentRoomCode-")
        } else {
            remoteGroupId
        }
    }

    /**
     * Verifica si la URL está configurada.
     */
    fun isConfigured(): Boolean = AWS_WEBSOCKET_URL.isNotEmpty()

    /**
     * Obtiene nombre del grupo.
     */
    fun getGroupName(groupId: String): String {
        // Unknown IDs still get a label of the form "Grupo <id>".
        return GROUPS.find { it.id == groupId }?.name ?: "Grupo $groupId"
    }
}
