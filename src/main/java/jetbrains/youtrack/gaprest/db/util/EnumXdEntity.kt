/*
 * Gives enum-backed entities a string id, which is read from the stored property named by their
 * enumConstantName.
 */
package jetbrains.youtrack.gaprest.db.util

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.EnumDatabaseEntity

abstract class EnumXdEntity : DatabaseEntity(), EnumDatabaseEntity {
    protected open fun isAccessible(): Boolean = true

    override val id: String get() {
        val name = this.enumConstantName
        // A missing property value raises IllegalStateException instead of yielding a null id.
        return PrimitiveAssociationSemantics.get(entity, name, String::class.java, null) as String? ?: throw IllegalStateException("Property " + name + " is required")
    }
}
