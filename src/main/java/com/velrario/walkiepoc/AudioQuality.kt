/*
 * Two selectable audio quality levels, each giving a label, sample rate in hertz and description.
 */
package com.velrario.walkiepoc

// Modelo para calidad de audio
enum class AudioQuality(val displayName: String, val sampleRate: Int, val description: String) {
    LOW("Baja (8kHz)", 8000, "~58 MB/hora - Calidad telefónica"),
    HIGH("Alta (16kHz)", 16000, "~115 MB/hora - Mejor calidad")
}
