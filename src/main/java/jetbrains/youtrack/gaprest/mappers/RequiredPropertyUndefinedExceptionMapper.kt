/*
 * Answers a missing required entity property with a 400 JSON error that names the property, after
 * logging the exception at warn level.
 */
package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider

import jetbrains.gap.resource.error.ApiError
import jetbrains.youtrack.gaprest.exception.invalidFieldError

import kotlinx.dnq.RequiredPropertyUndefinedException

import mu.KLogging

@Provider
class RequiredPropertyUndefinedExceptionMapper : ExceptionMapper<RequiredPropertyUndefinedException>,
    YouTrackGapExceptionMapper {
    override fun toResponse(exception: RequiredPropertyUndefinedException): Response? {
        logger.warn("required property exception", exception)
        // The message must be non-null; a null message raises NullPointerException here and no
        // response is built.
        val message = exception.message!!
        // The error code comes from invalidFieldError with the entity type and the property name,
        // and the same message fills both text slots.
        val error = ApiError(
                invalidFieldError(exception.entity.entity.type, exception.property.name),
                message,
                message,
            exception.property.name

        )
        return jsonResponse(400).entity(error).build()
    }

    companion object : KLogging()
}
