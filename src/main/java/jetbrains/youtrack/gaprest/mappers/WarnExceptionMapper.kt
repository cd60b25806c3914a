/*
 * A generic base that logs any exception at warn level with the request info. It then replies 400
 * with BAD_REQUEST and the exception message, or a fixed text when the message is null.
 */
package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper

import jetbrains.gap.resource.error.ApiError

import mu.KLogging

open class WarnExceptionMapper<Type : Exception> : ExceptionMapper<Type>, YouTrackGapExceptionMapper {
    companion object : KLogging()

    override fun toResponse(exception: Type): Response? {
        logger.warn("Caught exception during request processing at ${getRequestInfo()}", exception)
        return jsonResponse(400).entity(
            ApiError(
                BAD_REQUEST, exception.message ?: "unknown error"
            )
        ).build()
    }
}
