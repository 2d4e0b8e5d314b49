/*
 * Builds a group label: a pin mark for the host group, then the name and its count.
 */
package com.velrario.walkiepoc

/**
 * Función para obtener el texto de un grupo
 */
class GroupsTextFunction(
    private val groupCounts: Map<String, Int>,
    private val hostGroupName: String
) : (GroupInfo) -> CharSequence {
    override fun invoke(group: GroupInfo): CharSequence {
        // Names absent from the map count as 0.
        val count = groupCounts[group.name] ?: 0
        val hostMark = if (group.name == hostGroupName) "📍" else ""
        return "$hostMark${group.name} (${count})"
    }
}
