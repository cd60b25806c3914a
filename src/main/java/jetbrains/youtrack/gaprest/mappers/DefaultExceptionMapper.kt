/*
 * Catch-all provider for any Throwable: logs at error level with the request line and answers 500
 * SERVER_ERROR, using the message or, when null, the class name.
 */
package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider

import jetbrains.gap.resource.error.ApiError

import mu.KLogging

@Provider
class DefaultExceptionMapper : ExceptionMapper<Throwable>, YouTrackGapExceptionMapper {
    override fun toResponse(exception: Throwable?): Response? {
        logger.error("Exception at " + getRequestInfo(), exception)
        return jsonResponse(500).entity(ApiError(SERVER_ERROR, exception!!.message ?: exception.javaClass.name)).build()
    }

    companion object : KLogging()
}
