package com.velrario.walkiepoc

/**
 * Información de una habitación.
 */
data class RoomInfo(
    val roomCode: String,
    val hostName: String,
    val groups: List<String>
)
