// Stand-in for the embedded entity database's constraint exceptions (jetbrains.exodus.database.exceptions).
package jetbrains.exodus.database.exceptions

import jetbrains.exodus.entitystore.EntityId

class EntityFieldHandler(val entityId: EntityId, val fieldName: String)

open class DataIntegrityViolationException(val displayMessage: String,
                                           val entityId: EntityId?,
                                           open val entityFieldHandler: EntityFieldHandler?) : RuntimeException(displayMessage)

class UniqueIndexViolationException(displayMessage: String, entityId: EntityId) :
        DataIntegrityViolationException(displayMessage, entityId, null)

class SimplePropertyValidationException(displayMessage: String, override val entityFieldHandler: EntityFieldHandler) :
        DataIntegrityViolationException(displayMessage, entityFieldHandler.entityId, entityFieldHandler)

class ConstraintsValidationException(val causes: Set<DataIntegrityViolationException>) :
        RuntimeException(causes.joinToString { it.displayMessage })
