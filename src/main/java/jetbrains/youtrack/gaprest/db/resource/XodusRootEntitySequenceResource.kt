package jetbrains.youtrack.gaprest.db.resource

import jetbrains.gap.resource.Resource
import jetbrains.gap.resource.components.EditComponent
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping
import jetbrains.youtrack.gaprest.db.util.findEntityById
import jetbrains.youtrack.gaprest.exception.LocalizedNotFoundException

/**
 * Root resource of the stored entities of the mapping's types.
 */
abstract class XodusRootEntitySequenceResource(val typeMapping: TypeMapping) : Resource<DatabaseEntity> {

    /**
     * The element with that id; posting to it copies the provided properties onto the stored entity.
     */
    open fun getElementById(id: String): EditComponent<DatabaseEntity> {
        val element = findEntityById(DatabaseEntity::class.java, id)?.takeIf { e -> typeMapping.allTypes.any { it.isInstance(e) } }
                ?: throw LocalizedNotFoundException("Helpers.cant_find_entity_with_id", typeMapping.allTypes.first().simpleName, id)
        return object : EditComponent<DatabaseEntity> {
            override fun post(entity: DatabaseEntity) = element.also { it.updateFrom(entity) }
        }
    }
}
