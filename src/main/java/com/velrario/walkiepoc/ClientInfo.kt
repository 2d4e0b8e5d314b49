package com.velrario.walkiepoc

// Data classes
data class ClientInfo(
    val ip: String,
    val name: String = "Cliente",
    var isApproved: Boolean = false,
    var groupId: String = ""  // Grupo asignado
)
