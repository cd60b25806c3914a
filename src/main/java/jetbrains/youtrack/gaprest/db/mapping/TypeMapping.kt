package jetbrains.youtrack.gaprest.db.mapping

import jetbrains.youtrack.gaprest.db.DatabaseEntity

/**
 * The entity classes that one sequence resource serves.
 */
class TypeMapping(vararg types: Class<out DatabaseEntity>) {
    val allTypes: List<Class<out DatabaseEntity>> = types.toList()
}
