/*
 * Open base for mappers that answer with a fixed status and error code, by default 400 and
 * BAD_REQUEST. It logs at error level and sends the exception message, or "unknown error" when
 * that is null.
 */
package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper

import jetbrains.gap.resource.error.ApiError

import mu.KLogging

open class ErrorExceptionMapper<Type : Throwable>(val code: Int = 400,
                                                  val error: String = BAD_REQUEST) :
        ExceptionMapper<Type>, YouTrackGapExceptionMapper {

    override fun toResponse(exception: Type): Response? {
        logger.error("Caught exception during request processing at " + getRequestInfo(), exception)

        return jsonResponse(code).entity(ApiError(error, exception.message ?: "unknown error")).build()
    }

    companion object : KLogging()
}
