package com.velrario.walkiepoc

/**
 * Resultado de una transmisión.
 */
data class TransmitResult(
    val success: Boolean,
    val mode: ConnectionMode,
    val recipientCount: Int = 0,
    val error: String? = null
)
