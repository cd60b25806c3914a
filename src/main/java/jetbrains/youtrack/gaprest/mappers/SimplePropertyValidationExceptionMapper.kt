/*
 * Answers a SimplePropertyValidationException with a 400 JSON error that points at the field that
 * failed validation.
 */
package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider

import jetbrains.exodus.database.exceptions.SimplePropertyValidationException
import jetbrains.gap.resource.error.ApiError
import jetbrains.youtrack.gaprest.exception.invalidFieldDescription
import jetbrains.youtrack.gaprest.exception.invalidFieldError

@Provider
open class SimplePropertyValidationExceptionMapper : ExceptionMapper<SimplePropertyValidationException>,
    YouTrackGapExceptionMapper {
    override fun toResponse(exception: SimplePropertyValidationException): Response? {
        // The entity type is resolved with getTypeByEntityID from the type id inside the handler's
        // entity id. Together with the field name, it feeds both invalidFieldError and
        // invalidFieldDescription.
        val type = getTypeByEntityID(exception.entityFieldHandler.entityId.typeId)
        val fieldName = exception.entityFieldHandler.fieldName
        // The exception's displayMessage and the field name follow the generated error code and
        // description.
        return jsonResponse(400)
            .entity(
                ApiError(
                    invalidFieldError(type, fieldName),
                    invalidFieldDescription(type, fieldName),
                    exception.displayMessage, fieldName
                )
            )
            .build()
    }
}
