/*
 * Answers a LocalizedLogicException with 400 BAD_REQUEST, sending the exception's localized
 * message as the description; it logs nothing.
 */
package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider

import jetbrains.gap.resource.error.ApiError
import jetbrains.youtrack.core.l10n.LocalizedLogicException

@Provider
class LocalizedLogicExceptionMapper : ExceptionMapper<LocalizedLogicException>, YouTrackGapExceptionMapper {

    override fun toResponse(exception: LocalizedLogicException): Response? {
        return jsonResponse(400).entity(ApiError(BAD_REQUEST, exception.localizedMessage)).build()
    }
}
