/*
 * Turns a LocalizedDocumentationLinkException into a JSON error response that reuses the
 * exception's own status and reason phrase, resolves the message and link label ids through the
 * localizer, and passes the documentation path unchanged.
 */
package jetbrains.youtrack.gaprest.exception

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.gaprest.mappers.YouTrackGapExceptionMapper

@Provider
class DocumentationLinkExceptionMapper : ExceptionMapper<LocalizedDocumentationLinkException>, YouTrackGapExceptionMapper {

    override fun toResponse(exception: LocalizedDocumentationLinkException?): Response? {
        // The non-null assertion throws NullPointerException if the mapper is called with null.
        return jsonResponse(exception!!.response.status)
                .entity(DocumentationLinkProvidedApiError(exception.response.statusInfo.reasonPhrase,
                        localizer.localizedMsg(exception.localizedMessageId),
                        localizer.localizedMsg(exception.documentationLinkLabelId),
                        exception.documentationPath))
                .build()
    }
}
