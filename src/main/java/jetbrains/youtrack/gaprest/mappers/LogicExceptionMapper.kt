/*
 * Turns a LogicException into a 400 JSON response with BAD_REQUEST and the exception message,
 * using a fixed text when the message is null.
 */
package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider

import jetbrains.gap.resource.error.ApiError
import jetbrains.youtrack.core.LogicException

@Provider
class LogicExceptionMapper : ExceptionMapper<LogicException>, YouTrackGapExceptionMapper {
    override fun toResponse(exception: LogicException): Response? =
        jsonResponse(400)
            .entity(ApiError(BAD_REQUEST, exception.message ?: "unknown error "))
            .build()

}
