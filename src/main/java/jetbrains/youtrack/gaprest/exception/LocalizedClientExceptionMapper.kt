/*
 * Turns LocalizedClientErrorException instances into JSON ApiError bodies using the exception's
 * status and reason phrase, with one message from localizedMsg and one from getDefaultMsg, both
 * built from the stored id and arguments.
 */
package jetbrains.youtrack.gaprest.exception

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider
import jetbrains.gap.resource.error.ApiError
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.gaprest.mappers.YouTrackGapExceptionMapper

@Provider
class LocalizedClientExceptionMapper : ExceptionMapper<LocalizedClientErrorException>, YouTrackGapExceptionMapper {

    override fun toResponse(exception: LocalizedClientErrorException?): Response? {
        return jsonResponse(exception!!.response.status)
                .entity(ApiError(exception.response.statusInfo.reasonPhrase,
                                 localizer.localizedMsg(exception.localizedMessageId, *exception.messageParams),
                                 localizer.getDefaultMsg(exception.localizedMessageId, *exception.messageParams)))
                .build()
    }

    /**
     * Lists the subclasses this mapper declares as intercepted; LocalizedLicenseExceededException,
     * another subclass, is not in this list.
     */
    override val interceptedClasses: Collection<Class<*>>?
        get() = listOf(LocalizedBadRequestException::class.java,
                LocalizedNotFoundException::class.java,
                LocalizedForbiddenException::class.java,
                LocalizedNotAuthorizedException::class.java)
}
