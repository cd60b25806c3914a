package jetbrains.youtrack.gaprest.db.util

import jetbrains.youtrack.gaprest.db.DatabaseEntity

/**
 * An entity that can be found by a key of its own instead of its id.
 */
interface CustomFindableDatabaseEntity {
    fun providesCustomId(): Boolean

    fun customFind(): DatabaseEntity?
}
