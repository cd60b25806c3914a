package jetbrains.youtrack.gaprest.db

import com.fasterxml.jackson.annotation.JsonIgnore
import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.transientEntityStore

/**
 * An API entity bound to a stored entity of its entityType. Not abstract, so that a request may give
 * one without naming its "$type".
 */
open class DatabaseEntity : Entity() {
    private var boundEntity: TransientEntity? = null

    @get:JsonIgnore
    val entity: TransientEntity
        get() = boundEntity ?: throw IllegalStateException("${javaClass.simpleName} is not bound to a stored entity")

    fun _setEntity(entity: TransientEntity) {
        boundEntity = entity
    }

    @get:JsonIgnore
    open val entityType: String
        get() = entity.type

    override val id: String
        get() = boundEntity?.id?.toString() ?: super.id

    open fun constructor(vararg args: Any): TransientEntity = transientEntityStore.newEntity(entityType)

    open fun canAccess(): Boolean = true

    open fun delete() {
        EntityOperations.remove(entity)
    }
}
