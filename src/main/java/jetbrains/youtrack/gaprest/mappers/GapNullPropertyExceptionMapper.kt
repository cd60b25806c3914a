/*
 * Reports a required property that arrived as null. It logs a warning with the request line and
 * answers 400, building the error code and description from the owning class and the field name.
 */
package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider

import jetbrains.gap.resource.error.ApiError
import jetbrains.gap.resource.pojo.GapNullPropertyException
import jetbrains.youtrack.gaprest.exception.fieldRequiredDescription
import jetbrains.youtrack.gaprest.exception.fieldRequiredError

import mu.KLogging

@Provider
class GapNullPropertyExceptionMapper : ExceptionMapper<GapNullPropertyException>, YouTrackGapExceptionMapper {

    override fun toResponse(exception: GapNullPropertyException): Response? {
        logger.warn("Bad request at " + getRequestInfo(), exception)

        val fieldName = exception.field

        val errorDescription = fieldRequiredDescription(exception.clazz, fieldName)

        // The same description fills both text arguments of ApiError, and the field name is passed
        // as the last argument.
        return jsonResponse(400).entity(ApiError(fieldRequiredError(exception.clazz, fieldName), errorDescription, errorDescription, fieldName)).build()
    }

    companion object : KLogging()
}
