package com.velrario.walkiepoc

// Modo de conexion
enum class ConnectionMode {
    /**
     * Constant order fixes ordinal(), so reordering changes ordinal values.
     */
    LOCAL_WIFI,      // Mismo WiFi
    REMOTE_DATA,     // Datos moviles
    DISCONNECTED
}
