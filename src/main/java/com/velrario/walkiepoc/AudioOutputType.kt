package com.velrario.walkiepoc

// Modelo para salida de audio
enum class AudioOutputType(val displayName: String) {
    /**
     * Each constant carries a Spanish label in displayName for display.
     */
    SPEAKER("Altavoz"),
    EARPIECE("Auricular"),
    BLUETOOTH("Bluetooth"),
    HEADSET("Audífonos")
}
