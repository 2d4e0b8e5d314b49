package com.velrario.walkiepoc

/**
 * Información de un grupo.
 */
data class GroupInfo(
    val id: String,
    val name: String
)
