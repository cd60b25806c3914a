/*
 * Passes a JAX-RS ClientErrorException through as a JSON error that keeps the exception's own
 * status.
 */
package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.ClientErrorException
import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider

import jetbrains.gap.resource.error.ApiError

@Provider
class WebAppExceptionMapper : ExceptionMapper<ClientErrorException>, YouTrackGapExceptionMapper {
    override fun toResponse(exception: ClientErrorException?): Response? {

        // The status comes from the exception's response, so a 404 stays 404 rather than becoming
        // 400.
        val status = exception!!.response.status
        val message = exception.message

        // A null reason phrase or message becomes an empty string.
        return jsonResponse(status).entity(
            ApiError(
                exception.response.statusInfo.reasonPhrase ?: "", message ?: ""
            )
        ).build()
    }
}
