/*
 * Links DNQ enum constants to EnumEntity wrappers: eq compares underlying entities, and kt wraps a
 * constant's entity through XodusDatabase.
 */
package jetbrains.youtrack.gaprest.util

import jetbrains.teamsys.dnq.runtime.queries.EnumConst
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.EnumEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

infix fun EnumEntity.eq(ec: EnumConst): Boolean {
    return this.entity == ec.get()
}

/**
 * Because T is reified, a wrapper of another type fails the cast.
 */
private inline fun <reified T : EnumEntity> EnumConst.kt(): T {
    return XodusDatabase.wrap(DatabaseEntity::class.java, this.get()) as T
}
