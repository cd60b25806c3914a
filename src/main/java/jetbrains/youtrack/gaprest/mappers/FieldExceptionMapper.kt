/*
 * Answers a FieldException with a 400 JSON ApiError carrying the exception's own error code,
 * description and field name; the description fills both text slots, and nothing is logged.
 */
package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider

import jetbrains.gap.resource.error.ApiError
import jetbrains.gap.resource.pojo.FieldException

@Provider
class FieldExceptionMapper : ExceptionMapper<FieldException>, YouTrackGapExceptionMapper {

    override fun toResponse(exception: FieldException?): Response? {
        return jsonResponse(400).entity(ApiError(exception!!.error, exception.description, exception.description, exception.field)).build()
    }
}
